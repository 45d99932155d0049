/*
 * Draws one collection row inside a lazy list. It reads the item at idx, checks it against the
 * focused index, and tracks hover through an interaction source. That same source is passed to
 * both hoverable and clickable, so one object drives the animated background. A click goes through
 * FirestoreCollectionItemClick, which reports idx to the callbacks. The row shows the collection
 * name, and when the project yields a companion data type it adds an arrow and that type's class
 * name.
 */
package io.zaltabex.presentation.firestore.view

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.firebase.FirestoreCollection

class FirestoreCollectionItem(
    private val items: List<FirestoreCollection>,
    private val focusedFirestoreCollectionIndex: Int?,
    private val project: Project,
    private val callbacks: FirestoreCollectionScreenCallbacks,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        idx: Int,
    ) {
        with(scope) {
            val item = items[idx]
            // A null focused index equals no idx, so no row is drawn as focused.
            val isFocused = focusedFirestoreCollectionIndex == idx
            // remember keeps one source across recompositions. A fresh source each time would drop
            // the collected hover state.
            val interactionSource = remember { MutableInteractionSource() }
            val isHovered by interactionSource.collectIsHoveredAsState()
            // Focus is checked before hover, so a row that is both focused and hovered animates to
            // inverseSurface. A row that is neither fades to transparent over 100 ms.
            val bg by animateColorAsState(
                targetValue = when {
                    isFocused -> MaterialTheme.colorScheme.inverseSurface
                    isHovered -> MaterialTheme.colorScheme.surfaceContainer
                    else -> Color.Transparent
                },
                animationSpec = tween(100),
            )
            // A null result hides the arrow and class name below.
            val companionType = item.findCompanionDataType(project)

            // The outer 2 dp vertical padding sits outside the clip and background, so gaps
            // between rows stay uncoloured. The background comes after clip, so it gets the 7 dp
            // rounded corners. The inner padding lies inside the clickable area.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp)
                    .clip(RoundedCornerShape(7.dp))
                    .background(bg)
                    .hoverable(interactionSource)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = remember(callbacks, idx) {
                            FirestoreCollectionItemClick(callbacks, idx)
                        },
                    )
                    .padding(horizontal = 8.dp, vertical = 7.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the name all leftover width, which pushes the companion texts
                // to the row's end. Long names are cut to one line with an ellipsis.
                Text(
                    text = item.name,
                    modifier = Modifier.weight(1f),
                    color = if (isFocused) {
                        MaterialTheme.colorScheme.inverseOnSurface
                    } else {
                        MaterialTheme.colorScheme.onSurface
                    },
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )

                if (companionType != null) {
                    Text(
                        text = "→",
                        color = if (isFocused) {
                            // On a focused row the inverse colour is dimmed, to 0.5 alpha here and
                            // 0.7 for the class name, so these texts read as secondary to the
                            // name.
                            MaterialTheme.colorScheme.inverseOnSurface.copy(alpha = 0.5f)
                        } else {
                            MaterialTheme.colorScheme.outline
                        },
                        fontSize = 11.sp,
                    )
                    Text(
                        text = companionType.className,
                        modifier = Modifier.padding(start = 4.dp),
                        color = if (isFocused) {
                            MaterialTheme.colorScheme.inverseOnSurface.copy(alpha = 0.7f)
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        fontSize = 11.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
