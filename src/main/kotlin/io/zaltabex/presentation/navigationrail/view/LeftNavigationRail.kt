/*
 * Draws a fixed-width left navigation rail that sends a NavController to top-level destinations
 * and highlights the one now shown. LeftNavigationRail reads the current back-stack entry, matches
 * its route to a TopLevelDestination, and keeps that entry's ordinal as the selected item. It
 * passes the ordinal to three NavSection groups, and each group draws one NavRailItem per
 * destination inside a Tooltip. Clicking an item navigates and updates the selection. A private
 * ImageVector.tint extension rebuilds a vector icon node by node and swaps listed source colors
 * for a transparent color or a given tint.
 */
package io.zaltabex.presentation.navigationrail.view

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.VectorGroup
import androidx.compose.ui.graphics.vector.VectorNode
import androidx.compose.ui.graphics.vector.VectorPath
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import io.zaltabex.domain.model.TopLevelDestination
import io.zaltabex.presentation.view.common.Tooltip
import kotlin.math.abs
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * The selection comes from the back stack each time it changes and is also set locally on click.
 * Clicking the item that is already selected does nothing.
 */
@Composable
fun LeftNavigationRail(navigator: NavController) {
    // Delegated state makes the rail recompose whenever the top back-stack entry changes,
    // including changes made by code outside the rail.
    val navBackStackEntry by navigator.currentBackStackEntryAsState()

    // Query arguments are dropped before matching, so a route such as "pkg.Screen?id=3" compares
    // as "pkg.Screen". A null entry or null route gives null here and no match below.
    val currentRouteClass = navBackStackEntry?.destination?.route?.substringBefore("?")
    // A destination matches when the fully qualified class name of its defaultRoute equals the
    // route prefix. If no entry matches, the result is null.
    val currentDestination =
        TopLevelDestination.entries.firstOrNull {
            it.defaultRoute::class.qualifiedName == currentRouteClass
        }

    // Keyed on currentDestination, so the local selection resets whenever the back stack lands on
    // a different destination. With no match it falls back to ordinal 0, which is the first
    // TopLevelDestination entry, whether or not that entry is shown.
    var selectedItem by remember(currentDestination) { mutableStateOf(currentDestination?.ordinal ?: 0) }

    // These three lists decide which destinations the rail shows and in what order. A destination
    // left out of every list has no rail item.
    val designSection = listOf(
        TopLevelDestination.UiBuilder,
        TopLevelDestination.ThemeEditor,
        TopLevelDestination.AssetEditor,
        TopLevelDestination.StringEditor,
    )
    val dataSection = listOf(
        TopLevelDestination.DataTypeEditor,
        TopLevelDestination.AppStateEditor,
        TopLevelDestination.FirestoreEditor,
        TopLevelDestination.ApiEditor,
    )
    val configSection = listOf(
        TopLevelDestination.Settings,
    )

    // Rail surface
    Row(
        modifier = Modifier.width(72.dp)
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surface),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The column is 60dp wide inside the 72dp row. The 1dp divider sits to its right, and the
        // rest of the row stays empty.
        Column(
            modifier = Modifier.width(60.dp).fillMaxHeight()
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Every onSelect in this rail runs the same navigate call and then records the clicked
            // ordinal, so the highlight moves before the back stack reports the new entry.
            NavSection(
                title = "Design",
                items = designSection,
                selectedOrdinal = selectedItem,
                onSelect = { item, _ ->
                    navigator.navigate(item.defaultRoute) {
                        // popUpTo clears any entries above an existing entry for this route,
                        // keeping that entry itself. launchSingleTop stops a second copy from
                        // being pushed when it is already on top.
                        popUpTo(item.defaultRoute)
                        launchSingleTop = true
                    }
                    selectedItem = item.ordinal
                }
            )

            Spacer(Modifier.height(8.dp))
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 4.dp),
                color = MaterialTheme.colorScheme.outlineVariant
            )
            Spacer(Modifier.height(8.dp))

            NavSection(
                title = "Data",
                items = dataSection,
                selectedOrdinal = selectedItem,
                onSelect = { item, _ ->
                    navigator.navigate(item.defaultRoute) {
                        popUpTo(item.defaultRoute)
                        launchSingleTop = true
                    }
                    selectedItem = item.ordinal
                }
            )

            // The weighted spacer takes all leftover height, which pins the divider and the
            // settings section to the bottom of the column.
            Spacer(Modifier.weight(1f))

            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 4.dp),
                color = MaterialTheme.colorScheme.outlineVariant
            )
            Spacer(Modifier.height(8.dp))

            // This section has a title of null, so NavSection skips the label and shows only the
            // item.
            NavSection(
                title = null,   // no section label for settings
                items = configSection,
                selectedOrdinal = selectedItem,
                onSelect = { item, _ ->
                    navigator.navigate(item.defaultRoute) {
                        popUpTo(item.defaultRoute)
                        launchSingleTop = true
                    }
                    selectedItem = item.ordinal
                }
            )
        }

        VerticalDivider(
            modifier = Modifier.fillMaxHeight().width(1.dp),
            color = MaterialTheme.colorScheme.outlineVariant
        )
    }
}

/**
 * The caller owns the selection state. This function only compares ordinals and reports clicks
 * through onSelect with the destination and its ordinal.
 */
@Composable
private fun NavSection(
    title: String?,
    items: List<TopLevelDestination>,
    selectedOrdinal: Int,
    onSelect: (TopLevelDestination, Int) -> Unit,
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The title is shown in upper case, for example "Design" appears as "DESIGN".
        if (title != null) {
            Text(
                text = title.uppercase(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 4.dp),
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 8.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.8.sp,
            )
        }
        // The test tag is built from the enum constant's name, so renaming a constant changes the
        // tag tests look up.
        items.forEach { destination ->
            val isSelected = selectedOrdinal == destination.ordinal
            // The Tooltip shows the same label that is used as the icon's content description.
            Tooltip(text = destination.label) {
                NavRailItem(
                    icon = destination.icon,
                    label = destination.label,
                    isSelected = isSelected,
                    testTag = "NavigationRail/${destination.name}",
                    onClick = { if (!isSelected) onSelect(destination, destination.ordinal) }
                )
            }
        }
    }
}

/**
 * The background color depends on selection first, then hover, and is animated. The icon tint
 * depends only on selection.
 */
@Composable
private fun NavRailItem(
    icon: DrawableResource,
    label: String,
    isSelected: Boolean,
    testTag: String,
    onClick: () -> Unit,
) {
    // The same interaction source is given to hoverable and read here, so hover state changes the
    // container color.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()

    // The selected state wins over hover, so hovering the selected item keeps the inverse surface
    // color. Any change cross-fades over 200 ms.
    val containerColor by animateColorAsState(
        when {
            isSelected -> MaterialTheme.colorScheme.inverseSurface
            isHovered -> MaterialTheme.colorScheme.surfaceContainerHighest
            else -> Color.Transparent
        },
        tween(200),
        label = "navItemBg"
    )

    // clip comes before background and clickable, so both the fill and the click feedback keep the
    // 10dp rounded corners.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(containerColor)
            .hoverable(interactionSource)
            .clickable(onClick = onClick)
            .testTag(testTag),
        contentAlignment = Alignment.Center
    ) {
        // The tint contrasts with the container color: inverseOnSurface on the selected
        // inverseSurface, and onSurface otherwise.
        val tint = when {
            isSelected -> MaterialTheme.colorScheme.inverseOnSurface
            else -> MaterialTheme.colorScheme.onSurface
        }
        Icon(
            painter = painterResource(icon),
            contentDescription = label,
            tint = tint,
            modifier = Modifier.size(24.dp)
        )
    }
}

/**
 * Builds a new ImageVector with the same size and viewport and copies every node. Solid fill and
 * stroke colors that match the listed palettes are replaced. Gradient or absent brushes are copied
 * unchanged.
 */
private fun ImageVector.tint(color: Color): ImageVector {
    // Source colors that are made transparent
    val backgroundPalette = listOf(
        Color(0xFFFF43454A),
        Color(0xFFEBECF0),
        Color(0xFFE7EFFD),
        Color(0xFFDFF2E0),
        Color(0xFFF2FCF3),
        Color(0xFFFFE8E8),
        Color(0xFFFFF5F5),
        Color(0xFFFFF8E3),
        Color(0xFFFFF4EB),
        Color(0xFFEEE0FF),
    )

    // Source colors that take the tint color
    val strokeColors = listOf(
        Color(0xFF000000),
        Color(0xFF818594),
        Color(0xFF6C707E),
        Color(0xFF3574F0),
        Color(0xFF5FB865),
        Color(0xFFE35252),
        Color(0xFFEB7171),
        Color(0xFFE3AE4D),
        Color(0xFFFCC75B),
        Color(0xFFF28C35),
        Color(0xFF548AF7),
        Color(0xFFCED0D6)
    )

    // Channels are floats from 0 to 1, so an epsilon of 0.004 allows about one step of an 8-bit
    // channel (1/255 ≈ 0.0039). Alpha must also match.
    fun Color.approxEquals(other: Color, epsilon: Float = 0.004f): Boolean {
        return  abs(red   - other.red)   < epsilon &&
                abs(green - other.green) < epsilon &&
                abs(blue  - other.blue)  < epsilon &&
                abs(alpha - other.alpha) < epsilon
    }

    // Walks the tree depth-first. Paths get new brushes and all their geometry and stroke settings
    // are copied, and groups are copied with their transform and clip before their children.
    fun ImageVector.Builder.copyNode(node: VectorNode) {
        when (node) {

            is VectorPath -> {
                // A brush that is not a SolidColor, or no brush at all, gives null, and the
                // original brush is kept further down.
                val rawFill = (node.fill as? SolidColor)?.value
                val rawStroke = (node.stroke as? SolidColor)?.value

                // Built with + from two maps, so iteration order is all background entries first
                // and then the stroke entries. The first near match therefore comes from the
                // background list when a color is close to both.
                val palette = backgroundPalette.associateWith { Color.Transparent } +
                        strokeColors.associateWith { color }

                // ---------- FILL ----------
                val newFill: Brush? = rawFill?.let { srcColor ->

                    val matchedSource = palette.keys.firstOrNull {
                        // This is a linear scan over every palette key for each fill, so the cost
                        // grows with palette size times path count.
                        it.approxEquals(srcColor)
                    }

                    // A fill color with no match keeps its source color, unlike the stroke branch.
                    val resolvedColor =
                        palette[matchedSource] ?: srcColor

                    SolidColor(resolvedColor)
                } ?: node.fill

                // ---------- STROKE ----------
                // Strokes with an unknown color are drawn green
                val newStroke: Brush? = rawStroke?.let { srcColor ->

                    val matchedSource = palette.keys.firstOrNull {
                        it.approxEquals(srcColor)
                    }

                    val resolvedColor =
                        palette[matchedSource] ?: Color.Green

                    SolidColor(resolvedColor)
                } ?: node.stroke

                // Only the fill and stroke brushes change. Alpha, line width, cap, join, miter and
                // trim values are copied as they are.
                addPath(
                    pathData = node.pathData,
                    pathFillType = node.pathFillType,
                    name = node.name,
                    fill = newFill,
                    fillAlpha = node.fillAlpha,
                    stroke = newStroke,
                    strokeAlpha = node.strokeAlpha,
                    strokeLineWidth = node.strokeLineWidth,
                    strokeLineCap = node.strokeLineCap,
                    strokeLineJoin = node.strokeLineJoin,
                    strokeLineMiter = node.strokeLineMiter,
                    trimPathStart = node.trimPathStart,
                    trimPathEnd = node.trimPathEnd,
                    trimPathOffset = node.trimPathOffset
                )
            }

            is VectorGroup -> {

                // The group is opened before its children are copied, so they nest under it with
                // the same rotation, pivot, scale, translation and clip.
                addGroup(
                    name = node.name,
                    rotate = node.rotation,
                    pivotX = node.pivotX,
                    pivotY = node.pivotY,
                    scaleX = node.scaleX,
                    scaleY = node.scaleY,
                    translationX = node.translationX,
                    translationY = node.translationY,
                    clipPathData = node.clipPathData
                )

                // Recursing here copies nested groups to any depth.
                node.forEach { child ->
                    copyNode(child)
                }

                // This closes the current group so that the next sibling nodes are added at the
                // parent level, not inside this group.
                clearGroup()
            }
        }
    }

    // The size and viewport come from the receiver, so the copy lays out exactly like the source.
    val builder = ImageVector.Builder(
        defaultWidth = this.defaultWidth,
        defaultHeight = this.defaultHeight,
        viewportWidth = this.viewportWidth,
        viewportHeight = this.viewportHeight
    )

    // Only the root's children are walked. The root group's own name and transform are not copied
    // onto the builder.
    this.root.forEach { node -> builder.copyNode(node) }

    return builder.build()
}
