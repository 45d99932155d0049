/*
 * Builds the layout section of the inspector for a column node, with an Arrangement row and an
 * Alignment row. Each edit makes a copy of the node's ColumnTrait with only the edited fields
 * changed, then hands it to onTraitUpdated. The arrangement handlers keep the vertical arrangement
 * and the spacedBy value mutually exclusive. The alignment handler leaves both of those fields as
 * they are.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.zaltabex.domain.model.parameter.ColumnTrait
import io.zaltabex.domain.model.parameter.wrapper.AlignmentHorizontalWrapper
import io.zaltabex.domain.model.parameter.wrapper.ArrangementVerticalWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.presentation.inspector.propertyeditor.view.AlignmentHorizontalPropertyEditor
import io.zaltabex.presentation.inspector.propertyeditor.view.ArrangementVerticalPropertyEditor
import io.zaltabex.ui.InspectorRow

@Composable
fun ColumnParamsInspector(
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    // The node's trait must be a ColumnTrait, or this cast throws ClassCastException.
    val columnTrait = node.trait.value as ColumnTrait

    SectionHeader("LAYOUT")
    // Each handler is remembered with columnTrait as a key, so it is rebuilt whenever the trait
    // changes. A handler that kept an older trait would copy stale fields and undo later edits.
    InspectorRow("Arrangement") {
        val verticalArrangementWrapper = columnTrait.verticalArrangementWrapper
        val verticalSpacedBy = columnTrait.verticalSpacedByDp
        // Picking an arrangement clears the spacedBy value
        val onArrangementChanged = remember(composeNodeCallbacks, node, columnTrait) {
            { arrangementVertical: ArrangementVerticalWrapper ->
                composeNodeCallbacks.onTraitUpdated(
                    node,
                    columnTrait.copy(
                        verticalArrangementWrapper = arrangementVertical,
                        verticalSpacedByDp = null
                    )
                )
            }
        }
        // Setting a spacedBy value clears the arrangement
        val onSpacedByDpChanged = remember(composeNodeCallbacks, node, columnTrait) {
            { verticalSpacedByDp: Float ->
                composeNodeCallbacks.onTraitUpdated(
                    node,
                    columnTrait.copy(
                        verticalArrangementWrapper = null,
                        verticalSpacedByDp = verticalSpacedByDp
                    )
                )
            }
        }
        // Reset clears the arrangement and keeps the current spacing, or falls back to 8f. For
        // example, a spacing of null becomes 8f, while a spacing of 12f stays 12f.
        val onReset = remember(composeNodeCallbacks, node, columnTrait) {
            {
                composeNodeCallbacks.onTraitUpdated(
                    node,
                    columnTrait.copy(
                        verticalArrangementWrapper = null,
                        verticalSpacedByDp = columnTrait.verticalSpacedByDp ?: 8f
                    )
                )
            }
        }

        // The editor gets both current values, even though the handlers above leave at most one of
        // them set.
        ArrangementVerticalPropertyEditor(
            verticalArrangementWrapper,
            verticalSpacedBy,
            onArrangementChanged,
            onSpacedByDpChanged,
            onReset
        )
    }
    InspectorRow("Alignment", true) {
        val horizontalAlignmentWrapper = columnTrait.horizontalAlignmentWrapper
        // Only horizontalAlignmentWrapper is replaced here, so the arrangement and spacing fields
        // carry over unchanged.
        val onAlignmentChanged = remember(composeNodeCallbacks, node, columnTrait) {
            { alignmentHorizontalWrapper: AlignmentHorizontalWrapper ->
                composeNodeCallbacks.onTraitUpdated(
                    node,
                    columnTrait.copy(horizontalAlignmentWrapper = alignmentHorizontalWrapper)
                )
            }
        }

        AlignmentHorizontalPropertyEditor(
            horizontalAlignmentWrapper,
            onAlignmentChanged
        )
    }
}
