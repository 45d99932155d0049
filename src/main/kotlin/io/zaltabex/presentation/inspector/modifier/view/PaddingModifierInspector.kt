/*
 * Renders the inspector panel for a padding modifier: a three-way mode picker and, below it,
 * numeric fields whose edits rebuild the padding and hand it back through the node callbacks. The
 * picker's choice is local Compose state seeded from the wrapper's own spec. It only decides which
 * fields appear and never writes to the modifier. Every field reads its side from the wrapper
 * passed in. On change, it builds a fresh Padding that keeps the untouched sides from that same
 * wrapper, then calls onModifierUpdatedAt with the node and modifierIndex.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.BorderHorizontal
import androidx.compose.material.icons.outlined.BorderInner
import androidx.compose.material.icons.outlined.BorderOuter
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.editor.validator.DpValidator
import io.zaltabex.presentation.inspector.parameter.view.ChipsCard
import io.zaltabex.presentation.inspector.parameter.view.IconChipItem
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

/**
 * Draws the padding controls for the modifier at modifierIndex on node. The frame, the visibility
 * toggle callback and the outer modifier are passed straight through to
 * ModifierInspectorContainer, and this function supplies only the content inside it.
 */
@Composable
fun PaddingModifierInspector(
    node: ComposeNode,
    wrapper: ModifierWrapper.Padding,
    modifierIndex: Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
    onVisibilityToggleClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    ModifierInspectorContainer(
        node = node,
        wrapper = wrapper,
        modifierIndex = modifierIndex,
        composeNodeCallbacks = composeNodeCallbacks,
        onVisibilityToggleClicked = onVisibilityToggleClicked,
        modifier = modifier
    ) {
        // remember has no key, so the mode is computed from wrapper.spec() once for this spot in
        // the composition. Later changes to wrapper do not reset it, and a mode the user picked
        // survives recompositions. Switching mode changes only which fields show: picking All on a
        // padding of start 8, top 4, end 8, bottom 4 leaves those values in place until a field is
        // edited.
        var selectedPaddingSpec by remember { mutableStateOf(wrapper.spec()) }

        InspectorRow(label = "Mode") {
            ChipsCard {
                // Each Triple pairs a mode with its chip icon and label. The chip shows as
                // selected when its mode equals the current state, and tapping it only sets that
                // state.
                listOf(
                    Triple(ModifierWrapper.Padding.PaddingSpec.All, Icons.Outlined.BorderOuter, "All"),
                    Triple(ModifierWrapper.Padding.PaddingSpec.HorizontalVertical, Icons.Outlined.BorderHorizontal, "H / V"),
                    Triple(ModifierWrapper.Padding.PaddingSpec.Individual, Icons.Outlined.BorderInner, "Individual")
                ).forEach { (spec, icon, desc) ->
                    IconChipItem(
                        icon = icon,
                        description = desc,
                        selected = selectedPaddingSpec == spec,
                        onClick = { selectedPaddingSpec = spec }
                    )
                }
            }
        }

        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)

        // The Padding constructor takes its sides in the positional order start, top, end, bottom,
        // as the Individual branch shows, and every branch below relies on that order.
        when (selectedPaddingSpec) {
            ModifierWrapper.Padding.PaddingSpec.All -> {
                InspectorRow(label = "All", true) {
                    // The shown value is start truncated to a whole number, so 12.7 dp displays as
                    // "12". Empty text is written as 0.dp, so clearing the field sets all four
                    // sides to zero. Any other text is parsed with toFloat and copied to every
                    // side.
                    BasicEditableTextProperty(
                        value = wrapper.start.value.toInt().toString(),
                        onValueChange = {
                            val value = if (it.isNotEmpty()) it.toFloat().dp else 0.dp
                            composeNodeCallbacks.onModifierUpdatedAt(
                                node,
                                modifierIndex,
                                ModifierWrapper.Padding(value, value, value, value)
                            )
                        },
                        label = "",
                        validator = DpValidator()::validate,
                        modifier = Modifier.width(80.dp),
                        enabled = true
                    )
                }
            }
            ModifierWrapper.Padding.PaddingSpec.HorizontalVertical -> {
                InspectorRow(label = "Horizontal") {
                    // Horizontal shows start and writes the new value to both start and end,
                    // keeping top and bottom. With start 8 and end 4 the field reads "8", and
                    // typing 10 yields start = end = 10.
                    BasicEditableTextProperty(
                        value = wrapper.start.value.toInt().toString(),
                        onValueChange = {
                            val value = if (it.isNotEmpty()) it.toFloat().dp else 0.dp
                            composeNodeCallbacks.onModifierUpdatedAt(
                                node,
                                modifierIndex,
                                ModifierWrapper.Padding(value, wrapper.top, value, wrapper.bottom)
                            )
                        },
                        label = "",
                        validator = DpValidator()::validate,
                        modifier = Modifier.width(80.dp),
                        enabled = true
                    )
                }
                InspectorRow(label = "Vertical", true) {
                    // Vertical mirrors the horizontal row: it shows top, writes the value to both
                    // top and bottom, and carries start and end over from wrapper.
                    BasicEditableTextProperty(
                        value = wrapper.top.value.toInt().toString(),
                        onValueChange = {
                            val value = if (it.isNotEmpty()) it.toFloat().dp else 0.dp
                            composeNodeCallbacks.onModifierUpdatedAt(
                                node,
                                modifierIndex,
                                ModifierWrapper.Padding(wrapper.start, value, wrapper.end, value)
                            )
                        },
                        label = "",
                        validator = DpValidator()::validate,
                        modifier = Modifier.width(80.dp),
                        enabled = true
                    )
                }
            }
            // In this mode each field replaces exactly one side and copies the other three from
            // wrapper, so editing one side leaves the rest as they were.
            ModifierWrapper.Padding.PaddingSpec.Individual -> {
                InspectorRow(label = "Top") {
                    // Top displays as a whole number. Empty input becomes 0.dp for top alone,
                    // while start, end and bottom stay unchanged.
                    BasicEditableTextProperty(
                        value = wrapper.top.value.toInt().toString(),
                        onValueChange = {
                            val value = if (it.isNotEmpty()) it.toFloat().dp else 0.dp
                            composeNodeCallbacks.onModifierUpdatedAt(
                                node,
                                modifierIndex,
                                ModifierWrapper.Padding(wrapper.start, value, wrapper.end, wrapper.bottom)
                            )
                        },
                        label = "",
                        validator = DpValidator()::validate,
                        modifier = Modifier.width(80.dp),
                        enabled = true
                    )
                }
                InspectorRow(label = "Bottom") {
                    // Bottom is the fourth constructor argument, so only that slot takes the new
                    // value here.
                    BasicEditableTextProperty(
                        value = wrapper.bottom.value.toInt().toString(),
                        onValueChange = {
                            val value = if (it.isNotEmpty()) it.toFloat().dp else 0.dp
                            composeNodeCallbacks.onModifierUpdatedAt(
                                node,
                                modifierIndex,
                                ModifierWrapper.Padding(wrapper.start, wrapper.top, wrapper.end, value)
                            )
                        },
                        label = "",
                        validator = DpValidator()::validate,
                        modifier = Modifier.width(80.dp),
                        enabled = true
                    )
                }
                InspectorRow(label = "Start") {
                    // Start is the first constructor argument and end the third. Swapping them in
                    // any of these calls would move the edit to the opposite horizontal edge.
                    BasicEditableTextProperty(
                        value = wrapper.start.value.toInt().toString(),
                        onValueChange = {
                            val value = if (it.isNotEmpty()) it.toFloat().dp else 0.dp
                            composeNodeCallbacks.onModifierUpdatedAt(
                                node,
                                modifierIndex,
                                ModifierWrapper.Padding(value, wrapper.top, wrapper.end, wrapper.bottom)
                            )
                        },
                        label = "",
                        validator = DpValidator()::validate,
                        modifier = Modifier.width(80.dp),
                        enabled = true
                    )
                }
                InspectorRow(label = "End", true) {
                    // End fills the third slot, with start, top and bottom copied from wrapper as
                    // it was when this composition ran.
                    BasicEditableTextProperty(
                        value = wrapper.end.value.toInt().toString(),
                        onValueChange = {
                            val value = if (it.isNotEmpty()) it.toFloat().dp else 0.dp
                            composeNodeCallbacks.onModifierUpdatedAt(
                                node,
                                modifierIndex,
                                ModifierWrapper.Padding(wrapper.start, wrapper.top, value, wrapper.bottom)
                            )
                        },
                        label = "",
                        validator = DpValidator()::validate,
                        modifier = Modifier.width(80.dp),
                        enabled = true
                    )
                }
            }
        }
    }
}
