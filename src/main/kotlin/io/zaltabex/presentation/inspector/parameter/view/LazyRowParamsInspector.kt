/*
 * Renders the inspector rows that edit a LazyRow node's trait, grouped under a layout header and a
 * behavior header. Each row reads its current value from the trait in node.trait. On an edit, it
 * sends a copy of that trait with one or two fields changed through
 * composeNodeCallbacks.onTraitUpdated. The composable keeps no state of its own. Every callback is
 * remembered with the trait as a key, so each new trait value gives fresh lambdas that copy from
 * the latest trait rather than an outdated one.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.zaltabex.domain.model.parameter.LazyRowTrait
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.editor.validator.DpValidator
import io.zaltabex.editor.validator.NotEmptyNotLessThanZeroIntValidator
import io.zaltabex.presentation.inspector.propertyeditor.view.AlignmentVerticalPropertyEditor
import io.zaltabex.presentation.inspector.propertyeditor.view.ArrangementHorizontalPropertyEditor
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

/**
 * Layout and behavior sections for editing the [LazyRowTrait] of a LazyRow node.
 */
@Composable
public fun LazyRowParamsInspector(
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks
) {
    // The unchecked cast throws ClassCastException if the node's trait is any other type, so this
    // composable must only be shown for nodes whose trait is a LazyRowTrait.
    val trait = node.trait.value as LazyRowTrait

    // Layout
    SectionHeader("LAYOUT")

    InspectorRow(label = "Default items") {
        // The callback parses with toInt, which throws on text that is not a plain integer, so it
        // relies on the input already matching the validator's rules.
        BasicEditableTextProperty(
            value = trait.defaultChildNumOfItems.toString(),
            onValueChange = remember(trait, composeNodeCallbacks, node) {
                {
                    // Like the other editors, this passes on a copy of the current trait object.
                    composeNodeCallbacks.onTraitUpdated(
                        node,
                        trait.copy(defaultChildNumOfItems = it.toInt())
                    )
                }
            },
            label = "",
            modifier = Modifier.width(80.dp),
            validator = NotEmptyNotLessThanZeroIntValidator()::validate,
            singleLine = true
        )
    }

    InspectorRow(label = "Content padding") {
        // A stored padding is shown truncated to a whole number, so 12.7 dp shows as "12", and a
        // null padding shows an empty field.
        BasicEditableTextProperty(
            value = trait.contentPadding?.let { it.value.toInt().toString() } ?: "",
            onValueChange = remember(composeNodeCallbacks, node, trait) {
                {
                    // An empty input resets the padding to zero
                    val newValue = if (it.isEmpty()) 0.dp else it.toFloat().dp
                    // Any non-empty text is parsed with toFloat, so "4.5" stores 4.5 dp even
                    // though the field will later display it as "4".
                    composeNodeCallbacks.onTraitUpdated(node, trait.copy(contentPadding = newValue))
                }
            },
            label = "",
            modifier = Modifier.width(80.dp),
            validator = DpValidator()::validate,
            singleLine = true
        )
    }

    InspectorRow(label = "Arrangement") {
        ArrangementHorizontalPropertyEditor(
            initialValue = trait.horizontalArrangement,
            spacedByDp = trait.horizontalSpacedByDp,
            onArrangementSelected = remember(composeNodeCallbacks, node, trait) {
                {
                    // Choosing a preset arrangement clears the spacing, so at most one of
                    // horizontalArrangement and horizontalSpacedByDp is set after any edit here.
                    composeNodeCallbacks.onTraitUpdated(
                        node, trait.copy(
                            horizontalArrangement = it,
                            horizontalSpacedByDp = null
                        )
                    )
                }
            },
            onSpacedByDpChanged = remember(composeNodeCallbacks, node, trait) {
                {
                    // Editing the spacing value clears the preset arrangement, keeping the two
                    // fields mutually exclusive in the other direction.
                    composeNodeCallbacks.onTraitUpdated(
                        node, trait.copy(
                            horizontalArrangement = null,
                            horizontalSpacedByDp = it
                        )
                    )
                }
            },
            onSpacedBySelected = remember(composeNodeCallbacks, node, trait) {
                {
                    // Switching to spaced-by keeps any existing spacing and otherwise starts at 8,
                    // so a null value becomes 8f while a stored 12f stays 12f.
                    composeNodeCallbacks.onTraitUpdated(
                        node, trait.copy(
                            horizontalArrangement = null,
                            horizontalSpacedByDp = trait.horizontalSpacedByDp ?: 8f
                        )
                    )
                }
            }
        )
    }

    InspectorRow(label = "Alignment", isLast = true) {
        AlignmentVerticalPropertyEditor(
            initialValue = trait.verticalAlignment,
            onAlignmentSelected = remember(composeNodeCallbacks, node, trait) {
                {
                    composeNodeCallbacks.onTraitUpdated(node, trait.copy(verticalAlignment = it))
                }
            }
        )
    }

    // Behavior
    SectionHeader("BEHAVIOR")

    InspectorRow(label = "Reverse layout") {
        // A null reverseLayout is shown as off, and the first toggle writes an explicit Boolean in
        // its place.
        InspectorSwitch(
            checked = trait.reverseLayout ?: false,
            onCheckedChange = remember(composeNodeCallbacks, node, trait) {
                {
                    composeNodeCallbacks.onTraitUpdated(node, trait.copy(reverseLayout = it))
                }
            }
        )
    }

    InspectorRow(label = "User scroll", isLast = true) {
        // A null value is treated as enabled, so the switch starts on until the user turns it off.
        val userScrollEnabled = trait.userScrollEnabled ?: true
        InspectorSwitch(
            checked = userScrollEnabled,
            onCheckedChange = remember(composeNodeCallbacks, node, trait) {
                {
                    composeNodeCallbacks.onTraitUpdated(node, trait.copy(userScrollEnabled = it))
                }
            }
        )
    }
}
