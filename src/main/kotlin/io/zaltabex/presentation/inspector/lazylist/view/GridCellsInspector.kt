/*
 * Lets the user choose between fixed-count and adaptive grid cells and edit the one number that
 * each kind carries. The current cells are read from the node's trait. The dropdown switches the
 * kind, and the row below it shows the editor for the kind currently held. Every change goes back
 * through onCellsUpdated rather than being written to the node here, so the caller decides how the
 * trait is stored.
 */
package io.zaltabex.presentation.inspector.lazylist.view

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.LazyHorizontalGridTrait
import io.zaltabex.domain.model.parameter.lazylist.LazyGridCells
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.editor.validator.DpValidator
import io.zaltabex.editor.validator.NotEmptyNotLessThanZeroIntValidator
import io.zaltabex.editor.validator.ValidateResult
import io.zaltabex.presentation.view.organisms.propertyeditor.BasicDropdownPropertyEditor
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

/**
 * Edits a lazy grid's cells ([label] names the axis, e.g. "Rows"): Fixed with a count of at least 1,
 * or Adaptive with a minimum cell size in dp; each valid change goes to [onCellsUpdated].
 */
@Composable
fun GridCellsInspector(
    project: Project,
    node: ComposeNode,
    label: String,
    onCellsUpdated: (LazyGridCells) -> Unit,
) {
    // When the trait is not a LazyHorizontalGridTrait, a default Fixed stands in, so the inspector
    // still renders with index 0 selected.
    val cells = (node.trait.value as? LazyHorizontalGridTrait)?.cells ?: LazyGridCells.Fixed()
    // Order matters: index 0 maps to Fixed and any other index maps to Adaptive, both in
    // onItemSelected and in selectedIndex.
    val kinds = listOf("Fixed", "Adaptive")
    InspectorRow(label) {
        // Picking the kind already shown is ignored by comparing classes, so re-selecting Fixed
        // keeps the current count. Switching kind sends a fresh default of the new kind, and the
        // old count or size is not carried over.
        BasicDropdownPropertyEditor(
            project = project,
            items = kinds,
            onItemSelected = { index, _ ->
                val new = if (index == 0) LazyGridCells.Fixed() else LazyGridCells.Adaptive()
                if (new::class != cells::class) onCellsUpdated(new)
            },
            modifier = Modifier.width(120.dp),
            selectedIndex = if (cells is LazyGridCells.Fixed) 0 else 1,
            dense = true,
        )
    }
    // Only the field for the kind that cells currently holds is shown.
    when (cells) {
        is LazyGridCells.Fixed -> InspectorRow("Count") {
            // The validator runs the non-negative integer check and then rejects zero, so "0"
            // fails with the message while "3" passes. onValueChange trims before parsing, just as
            // the validator does.
            BasicEditableTextProperty(
                value = cells.count.toString(),
                onValueChange = { onCellsUpdated(LazyGridCells.Fixed(it.trim().toInt())) },
                modifier = Modifier.width(80.dp),
                validator = { text ->
                    val result = NotEmptyNotLessThanZeroIntValidator().validate(text)
                    if (result is ValidateResult.Success && text.trim().toInt() == 0) ValidateResult.Failure("Debe ser al menos 1") else result
                },
                compact = true,
            )
        }

        is LazyGridCells.Adaptive -> InspectorRow("Min size (dp)") {
            // The minimum size is shown truncated to an Int, so 48.5 appears as "48". Empty text
            // is rejected before DpValidator runs, and accepted text is parsed as a Float.
            BasicEditableTextProperty(
                value = cells.minSize.toInt().toString(),
                onValueChange = { onCellsUpdated(LazyGridCells.Adaptive(it.trim().toFloat())) },
                modifier = Modifier.width(80.dp),
                validator = { text ->
                    if (text.isEmpty()) ValidateResult.Failure("No puede estar vacío") else DpValidator(isPositiveValue = true).validate(text)
                },
                compact = true,
            )
        }
    }
}
