/*
 * Holds fixed Compose content lambdas for the dashboard's dialogs, menu items and loading
 * placeholders, each kept in a field of one shared object so the same lambda instance is reused
 * wherever it is passed. The dialog headers share one layout: a 56dp circle filled with a theme
 * container color holding a glyph or icon, a 12dp gap, then an 18sp bold title. Button-label
 * lambdas take a RowScope receiver so they fit slots that lay out content in a row. The shimmer
 * lambdas build a placeholder project card from boxes that use the shimmerEffect modifier, and a
 * lazy grid repeats that card. All colors come from MaterialTheme, so they follow whichever theme
 * encloses the call site.
 */
package io.zaltabex.presentation.dashboard.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.Res
import io.zaltabex.login
import org.jetbrains.compose.resources.painterResource

/**
 * One instance whose fields are set once, when the object is first accessed, so every read returns
 * the same lambda until a caller assigns a new one.
 */
internal object DashboardScreenParts {
    @JvmField
    var newProjectDialogHeader: @Composable
        () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The background with CircleShape both fills and rounds the 56dp box; primaryContainer
            // sets it apart from the errorContainer badges of the delete and sign-out headers.
            Box(
                modifier = Modifier.size(56.dp).background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The Box's Center contentAlignment centers the 26sp glyph inside the circle.
                Text(text = "\uD83E\uDDE9", fontSize = 26.sp)
            }
            // The 12dp gap between the badge and the title is the same in all three headers.
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Nuevo proyecto",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }

    @JvmField
    var newProjectCancelButtonText: @Composable
        /**
         * The RowScope receiver lets this lambda be passed to a row-content slot; the label itself
         * uses no RowScope members.
         */
        RowScope.() -> Unit = {
        Text("Cancelar", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    }

    @JvmField
    var createProjectButtonText: @Composable
        /**
         * Only the label color is fixed here as inverseOnSurface; the button container behind it
         * is set by whoever uses this lambda.
         */
        RowScope.() -> Unit = {
        Text("Crear proyecto", color = MaterialTheme.colorScheme.inverseOnSurface, fontSize = 14.sp)
    }

    /**
     * The escaped glyph and two spaces come before the label; at 13sp it matches the size of
     * deleteMenuItemText.
     */
    @JvmField
    var editMenuItemText: @Composable
        () -> Unit = {
        Text("\u270F\uFE0F  Editar", fontSize = 13.sp)
    }

    /**
     * Same content as newProjectCancelButtonText but a separate field, so assigning one leaves the
     * other unchanged.
     */
    @JvmField
    var deleteProjectCancelButtonText: @Composable
        RowScope.() -> Unit = {
        Text("Cancelar", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    }

    /**
     * A card skeleton: a 220dp media area holding three placeholders, then an info row. The
     * border's 16dp corners match the top clip of the media area, so the shimmer stays inside the
     * border.
     */
    @JvmField
    var projectCardShimmerContent: @Composable
        ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(16.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // clip comes before shimmerEffect, so the shimmer is drawn only inside the rounded
                // top corners.
                Box(
                    modifier = Modifier.fillMaxWidth().height(220.dp)
                        .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                        .shimmerEffect(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // This box has no align, so it takes the parent's TopStart alignment and sits
                    // 12dp in from the top-left corner.
                    Box(
                        modifier = Modifier.padding(12.dp).size(28.dp)
                            .clip(RoundedCornerShape(8.dp)).shimmerEffect()
                    )
                    // Mock center visual block
                    Box(
                        modifier = Modifier.align(Alignment.Center).width(80.dp).height(150.dp)
                            .clip(RoundedCornerShape(12.dp)).shimmerEffect()
                    )
                    // Title + description shimmer
                    Column(
                        modifier = Modifier.align(Alignment.BottomStart).padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // A 120dp title bar above a shorter 80dp description bar, 6dp apart,
                        // anchored to the bottom-left by the enclosing column.
                        Box(
                            modifier = Modifier.width(120.dp).height(14.dp).clip(RoundedCornerShape(6.dp)).shimmerEffect()
                        )
                        Box(
                            modifier = Modifier.width(80.dp).height(10.dp).clip(RoundedCornerShape(6.dp)).shimmerEffect()
                        )
                    }
                }
                // Info row shimmer
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.size(26.dp).clip(CircleShape).shimmerEffect())
                    // weight(1f) gives this bar all the row width left over. On a 300dp card: 300
                    // − 24 padding − 26 circle − 6 dot − 16 for two gaps = 228dp.
                    Box(
                        modifier = Modifier.weight(1f).height(12.dp).clip(RoundedCornerShape(6.dp)).shimmerEffect()
                    )
                    Box(modifier = Modifier.size(6.dp).clip(CircleShape).shimmerEffect())
                }
            }
        }
    }

    @JvmField
    var signOutCancelButtonText: @Composable
        RowScope.() -> Unit = {
        Text("Cancelar", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    }

    @JvmField
    var shimmerGridItem: @Composable
        /**
         * The Int argument is ignored, so every grid cell draws the same shimmer card.
         */
        LazyGridItemScope.(Int) -> Unit = {
        ProjectGridCardShimmer()
    }

    /**
     * At 16sp this icon is larger than the 13sp menu labels.
     */
    @JvmField
    var copyMenuItemIcon: @Composable
        () -> Unit = {
        Text("✨", fontSize = 16.sp)
    }

    @JvmField
    var deleteProjectDialogHeader: @Composable
        () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // errorContainer marks this dialog as destructive, like the sign-out header.
            Box(
                modifier = Modifier.size(56.dp).background(MaterialTheme.colorScheme.errorContainer, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "\uD83D\uDDD1\uFE0F", fontSize = 26.sp)
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Eliminar proyecto",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }

    @JvmField
    var deleteProjectButtonText: @Composable
        /**
         * onError is used for the label, so the caller's button container has to be the error
         * color for it to read well.
         */
        RowScope.() -> Unit = {
        Text("Eliminar proyecto", color = MaterialTheme.colorScheme.onError, fontSize = 14.sp)
    }

    @JvmField
    var signOutDialogHeader: @Composable
        () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier.size(56.dp).background(MaterialTheme.colorScheme.errorContainer, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // This is the only header that shows a drawable resource instead of a text glyph.
                // It is tinted with error, and its null contentDescription makes accessibility
                // services skip it.
                Icon(
                    painter = painterResource(resource = Res.drawable.login),
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = MaterialTheme.colorScheme.error
                )
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Cerrar sesión",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }

    /**
     * Full width with centered text keeps the question lined up under the centered header.
     */
    @JvmField
    var signOutDialogQuestion: @Composable
        () -> Unit = {
        // Description
        Text(
            text = "¿Estás seguro de que deseas cerrar sesión?",
            modifier = Modifier.fillMaxWidth(),
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }

    @JvmField
    var confirmSignOutButtonText: @Composable
        /**
         * Uses the same onError label color as deleteProjectButtonText for the confirming action.
         */
        RowScope.() -> Unit = {
        Text("Sí, cerrar sesión", color = MaterialTheme.colorScheme.onError, fontSize = 14.sp)
    }

    /**
     * The error color sets delete apart from editMenuItemText, which keeps the default text color.
     */
    @JvmField
    var deleteMenuItemText: @Composable
        () -> Unit = {
        Text("\uD83D\uDDD1\uFE0F  Eliminar", color = MaterialTheme.colorScheme.error, fontSize = 13.sp)
    }
}
