/*
 * Shows the editable settings of a lazy horizontal grid node in the inspector, in a layout section
 * and a behavior section. Each control reads its value from the node's current trait. On a change,
 * it copies that trait with one field replaced and passes the copy to onTraitUpdated together with
 * the node. The values shown come straight from the trait, so an edit appears once the node holds
 * the updated trait.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.LazyHorizontalGridTrait
import io.zaltabex.domain.model.parameter.lazylist.LazyGridCells
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.editor.validator.DpValidator
import io.zaltabex.editor.validator.NotEmptyNotLessThanZeroIntValidator
import io.zaltabex.presentation.inspector.lazylist.view.GridCellsInspector
import io.zaltabex.presentation.inspector.propertyeditor.view.ArrangementHorizontalPropertyEditor
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

@Composable
fun LazyHorizontalGridParamsInspector(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    // The cast throws ClassCastException for a node whose trait is not a LazyHorizontalGridTrait,
    // so only grid nodes may be passed here.
    val trait = node.trait.value as LazyHorizontalGridTrait

    SectionHeader("LAYOUT")

    // Rows
    val onCells = remember(composeNodeCallbacks, node, trait) {
        { cells: LazyGridCells ->
            composeNodeCallbacks.onTraitUpdated(node, trait.copy(cells = cells))
        }
    }
    // onCells is remembered with the trait as a key, so a new trait yields a new lambda and each
    // copy starts from the trait currently shown rather than an older one.
    GridCellsInspector(project, node, "Rows", onCells)

    // Default items
    InspectorRow(
        label = "Default items",
    ) {
        // The text goes through toInt, which throws on anything that is not an integer.
        BasicEditableTextProperty(
            value = trait.defaultChildNumOfItems.toString(),
            onValueChange = { newDefaultChildNumOfItems ->
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(defaultChildNumOfItems = newDefaultChildNumOfItems.toInt()))
            },
            label = "",
            validator = NotEmptyNotLessThanZeroIntValidator()::validate,
            modifier = Modifier.width(80.dp),
            singleLine = true,
        )
    }

    // Content padding
    InspectorRow(
        label = "Content padding",
    ) {
        // The padding is shown truncated to an integer, so 12.5 dp reads as "12". A null padding
        // shows an empty field, and clearing the field stores 0.dp rather than null.
        BasicEditableTextProperty(
            value = trait.contentPadding?.value?.toInt()?.toString() ?: "",
            onValueChange = { newContentPadding ->
                composeNodeCallbacks.onTraitUpdated(
                    node,
                    trait.copy(
                        contentPadding = if (newContentPadding.isEmpty()) 0.dp else newContentPadding.toFloat().dp,
                    ),
                )
            },
            label = "",
            validator = DpValidator()::validate,
            modifier = Modifier.width(80.dp),
            singleLine = true,
        )
    }

    // Arrangement
    InspectorRow(label = "Arrangement", isLast = true) {
        // The editor starts from the trait's arrangement, and each selection is written back
        // through a copy of the trait.
        ArrangementHorizontalPropertyEditor(
            initialValue = trait.horizontalArrangement,
            onArrangementSelected = { newArrangementHorizontal ->
                composeNodeCallbacks.onTraitUpdated(
                    node,
                    trait.copy(horizontalArrangement = newArrangementHorizontal),
                )
            },
        )
    }

    // Behavior
    SectionHeader("BEHAVIOR")

    InspectorRow(
        label = "Reverse layout",
    ) {
        // A null reverseLayout is shown as off.
        InspectorSwitch(
            checked = trait.reverseLayout ?: false,
            onCheckedChange = { newReverseLayout ->
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(reverseLayout = newReverseLayout))
            },
        )
    }

    InspectorRow(label = "User scroll", isLast = true) {
        // A null userScrollEnabled is shown as on, so an unset trait reads as scrolling enabled.
        InspectorSwitch(
            checked = trait.userScrollEnabled ?: true,
            onCheckedChange = { newUserScrollEnabled ->
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(userScrollEnabled = newUserScrollEnabled))
            },
        )
    }
}
