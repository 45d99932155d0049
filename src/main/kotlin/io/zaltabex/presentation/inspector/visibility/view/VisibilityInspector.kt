/*
 * Renders a collapsible inspector section for editing one node's visibility settings. A clickable
 * header flips an `expanded` flag, and only when it is set is the body composed. The body offers a
 * visibility-mode dropdown, a builder-visibility switch, a condition editor shown only in
 * conditional mode, and a row of form-factor toggle chips. No edit mutates state here: each builds
 * a copy of `node.visibilityParams.value` with one field changed and hands it to
 * `composeNodeCallbacks.onVisibilityParamsUpdated`. The panel then reflects the change when it
 * recomposes from the node's updated params.
 */
package io.zaltabex.presentation.inspector.visibility.view

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DesktopMac
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Smartphone
import androidx.compose.material.icons.outlined.TabletMac
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.zaltabex.Res
import io.zaltabex.form_factor_compact
import io.zaltabex.form_factor_expanded
import io.zaltabex.form_factor_extra_large
import io.zaltabex.form_factor_medium
import io.zaltabex.presentation.inspector.parameter.view.ChipsCard
import io.zaltabex.presentation.inspector.parameter.view.InspectorSwitch
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.presentation.view.organisms.propertyeditor.AssignableBooleanPropertyEditor
import io.zaltabex.presentation.view.organisms.propertyeditor.BasicDropdownPropertyEditor
import io.zaltabex.responsive
import io.zaltabex.ui.InspectorRow
import io.zaltabex.visibility
import io.zaltabex.domain.model.enumwrapper.NodeVisibility
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.domain.model.project.appscreen.screen.composenode.FormFactorVisibility
import io.zaltabex.domain.model.project.appscreen.screen.composenode.VisibilityParams
import io.zaltabex.domain.model.property.BooleanProperty
import io.zaltabex.domain.model.property.EnumProperty

import org.jetbrains.compose.resources.stringResource

/**
 * Public entry point that owns only the expand/collapse state; all editing lives in
 * `VisibilityInspectorContent`, which is composed below the header only while expanded.
 */
@Composable
fun VisibilityInspector(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
    modifier: Modifier = Modifier,
) {
    val visibilityParams = node.visibilityParams.value
    // Keyed on `node.id`, so selecting a different node recomputes the initial state, while later
    // edits to the same node keep whatever the user toggled. A node whose params report
    // `alwaysVisible()` starts collapsed; any other node starts open.
    var expanded by remember(node.id) { mutableStateOf(!visibilityParams.alwaysVisible()) }
    // The 100 ms `animateContentSize` smooths the height jump when the body is added or removed by
    // the toggle below.
    Column(
        modifier = modifier.animateContentSize(animationSpec = keyframes { durationMillis = 100 }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The whole full-width header strip is the click target, not just the arrow icon, and each
        // click flips `expanded`.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(color = MaterialTheme.colorScheme.onSurface)
                    .clickable { expanded = !expanded }
                    .padding(horizontal = 12.dp, vertical = 5.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(Res.string.visibility).uppercase(),
                    color = MaterialTheme.colorScheme.surface,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.7.sp,
                )
                // The weighted spacer takes all leftover width, pushing the arrow to the far end
                // of the row.
                Spacer(Modifier.weight(1f))
                // Animates between 0 and 180 degrees, so the same ExpandMore icon points down when
                // collapsed and up when expanded.
                val rotation by animateFloatAsState(if (expanded) 180f else 0f)
                Icon(
                    imageVector = Icons.Outlined.ExpandMore,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp).rotate(rotation),
                    tint = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
                )
            }
        }
        // When collapsed the content is not composed at all, so none of its editors exist until
        // the header is opened.
        if (expanded) VisibilityInspectorContent(project, node, composeNodeCallbacks)
    }
}

/**
 * Lays out the editing rows. Each callback re-reads `node.visibilityParams.value` at the moment of
 * the event, so the copy it sends keeps the node's latest other fields.
 */
@Composable
private fun VisibilityInspectorContent(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    val visibilityParams = node.visibilityParams.value
    val nodeVisibility = visibilityParams.nodeVisibility
    // Captured at composition; the chip click handlers below build their update from this snapshot
    // rather than re-reading it.
    val formFactorVisibility = visibilityParams.formFactorVisibility

    // Choosing an entry always stores a fresh `EnumProperty(item)`, replacing whatever kind of
    // property `nodeVisibility` held before.
    InspectorRow("Conditional") {
        // selectedIndex is null when nodeVisibility is not a plain EnumProperty, so the dropdown
        // shows no selection in that case.
        BasicDropdownPropertyEditor(
            project = project,
            items = NodeVisibility.entries,
            onItemSelected = { _, item ->
                composeNodeCallbacks.onVisibilityParamsUpdated(
                    node,
                    node.visibilityParams.value.copy(nodeVisibility = EnumProperty(item)),
                )
            },
            modifier = Modifier.width(140.dp),
            label = "",
            selectedIndex = NodeVisibility.entries.indexOf((nodeVisibility as? EnumProperty)?.value).takeIf { it >= 0 },
        )
    }
    // Toggling sends the new checked value as `visibleInUiBuilder` and leaves the other visibility
    // fields as they are.
    InspectorRow("Visible in builder") {
        val visibleInUiBuilder = node.visibilityParams.value.visibleInUiBuilder
        InspectorSwitch(
            checked = visibleInUiBuilder,
            onCheckedChange = {
                composeNodeCallbacks.onVisibilityParamsUpdated(
                    node,
                    node.visibilityParams.value.copy(visibleInUiBuilder = it),
                )
            },
        )
    }
    // The condition row exists only while the mode resolves to `Conditional`. Switching the
    // dropdown away removes the row without clearing `visibilityCondition`, so the stored
    // condition is kept.
    if (node.visibilityParams.value.nodeVisibilityValue() == NodeVisibility.Conditional) {
        InspectorRow("Visible if") {
            val visibilityCondition = node.visibilityParams.value.visibilityCondition
            // A valid edit first stores the new condition, then, only if a lazy-list source came
            // with it, makes a second callback to bind the node to that source. A request for the
            // trait default resets the condition to `BooleanProperty.Empty`.
            AssignableBooleanPropertyEditor(
                project = project,
                node = node,
                modifier = Modifier.width(140.dp),
                label = "",
                value = visibilityCondition,
                onValidPropertyChanged = { property, lazyListSource ->
                    composeNodeCallbacks.onVisibilityParamsUpdated(
                        node,
                        node.visibilityParams.value.copy(visibilityCondition = property),
                    )
                    lazyListSource?.let {
                        composeNodeCallbacks.onSetSourceForLazyListChild(node, it)
                    }
                },
                onTraitPropertyDefaultRequest = {
                    composeNodeCallbacks.onVisibilityParamsUpdated(
                        node,
                        node.visibilityParams.value.copy(visibilityCondition = BooleanProperty.Empty),
                    )
                },
            )
        }
    }
    // Four toggle chips, one per form-factor width class, each showing and flipping one flag of
    // `formFactorVisibility`.
    InspectorRow(stringResource(Res.string.responsive)) {
        // The list order here is load-bearing: the click handler maps position to field, so
        // entries must stay in the order compact, medium, expanded, extra large. Expanded reuses
        // the tablet icon turned 90 degrees to read as landscape.
        ChipsCard {
            val formFactors =
                listOf(
                    FormFactorEntry(
                        formFactorVisibility.visibleInCompact,
                        Icons.Outlined.Smartphone,
                        stringResource(Res.string.form_factor_compact),
                        rotation = 0f,
                    ),
                    FormFactorEntry(
                        formFactorVisibility.visibleInMedium,
                        Icons.Outlined.TabletMac,
                        stringResource(Res.string.form_factor_medium),
                        rotation = 0f,
                    ),
                    FormFactorEntry(
                        formFactorVisibility.visibleInExpanded,
                        Icons.Outlined.TabletMac,
                        stringResource(Res.string.form_factor_expanded),
                        rotation = 90f,
                    ),
                    FormFactorEntry(
                        formFactorVisibility.visibleInExtraLarge,
                        Icons.Outlined.DesktopMac,
                        stringResource(Res.string.form_factor_extra_large),
                        rotation = 0f,
                    ),
                )
            // The `when` turns the chip's index back into the field to flip, with any index past 2
            // treated as extra large. For example, clicking the third chip while
            // `visibleInExpanded` is true sends a copy with `visibleInExpanded` false and every
            // other flag unchanged.
            formFactors.forEachIndexed { index, entry ->
                PlatformIcon(
                    icon = entry.icon,
                    enabled = entry.enabled,
                    description = entry.tooltip,
                    rotationDegrees = entry.rotation,
                    onClick = {
                        val updated =
                            when (index) {
                                0 -> formFactorVisibility.copy(visibleInCompact = !entry.enabled)
                                1 -> formFactorVisibility.copy(visibleInMedium = !entry.enabled)
                                2 -> formFactorVisibility.copy(visibleInExpanded = !entry.enabled)
                                else -> formFactorVisibility.copy(visibleInExtraLarge = !entry.enabled)
                            }
                        composeNodeCallbacks.onVisibilityParamsUpdated(
                            node,
                            node.visibilityParams.value.copy(formFactorVisibility = updated),
                        )
                    },
                )
            }
        }
    }
}

/**
 * Draws one 26 dp square form-factor chip with a hover tooltip. `enabled` only selects the visual
 * state; clicks always reach `onClick`, so a hidden form factor can be turned back on.
 */
@Composable
private fun PlatformIcon(
    icon: ImageVector,
    enabled: Boolean,
    description: String,
    rotationDegrees: Float = 0f,
    onClick: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // The tooltip text doubles as the icon's content description, so the same label serves both
    // pointer hover and accessibility.
    Tooltip(
        text = description,
        content = {
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                modifier =
                    Modifier
                        .size(26.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(if (enabled) colors.onSurface else Color.Transparent)
                        .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
                contentAlignment = Alignment.Center,
            ) {
                // When enabled, the icon is tinted with the surface colour to contrast with the
                // filled `onSurface` background. When disabled, it is drawn in `onSurface` at 40%
                // alpha on a transparent background.
                Icon(
                    imageVector = icon,
                    contentDescription = description,
                    modifier = Modifier.size(14.dp).rotate(rotationDegrees),
                    tint = if (enabled) colors.surface else colors.onSurface.copy(alpha = 0.4f),
                )
                // The strike-through is composed only for disabled chips, so an enabled chip draws
                // no canvas at all.
                if (!enabled) {
                    // Diagonal strike-through over a hidden form factor
                    val strokeColor = colors.error.copy(alpha = 0.85f)
                    // `matchParentSize` makes the canvas cover the full 26 dp box without
                    // affecting its measured size, so the line spans the whole chip rather than
                    // just the 14 dp icon.
                    Canvas(modifier = Modifier.matchParentSize()) {
                        // The line runs from bottom-left `(0, height)` to top-right `(width, 0)`.
                        // With a 26 dp box at density 2 that is (0, 52) to (52, 0) px, with a
                        // stroke 4 px wide after `2.dp.toPx()`.
                        drawLine(
                            color = strokeColor,
                            start = Offset(0f, size.height),
                            end = Offset(size.width, 0f),
                            strokeWidth = 2.dp.toPx(),
                        )
                    }
                }
            }
        },
    )
}
