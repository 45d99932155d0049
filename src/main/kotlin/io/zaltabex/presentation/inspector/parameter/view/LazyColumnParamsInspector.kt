/*
 * Shows the inspector rows for a lazy column node, grouped under layout and behavior headers. Each
 * control reads one field of the node's LazyColumnTrait. On an edit, it builds a copy of that
 * trait with the changed field and passes it to composeNodeCallbacks.onTraitUpdated. The trait is
 * never changed in place.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.LazyColumnTrait
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.editor.validator.DpValidator
import io.zaltabex.editor.validator.NotEmptyNotLessThanZeroIntValidator
import io.zaltabex.presentation.inspector.propertyeditor.view.AlignmentHorizontalPropertyEditor
import io.zaltabex.presentation.inspector.propertyeditor.view.ArrangementVerticalPropertyEditor
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

@Composable
fun LazyColumnParamsInspector(
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    // The cast throws ClassCastException if the node's trait is any other type, so callers must
    // only pass lazy column nodes.
    val trait = node.trait.value as LazyColumnTrait

    SectionHeader("LAYOUT")

    InspectorRow("Default items") {
        // The shown value is the integer as text. An edit is parsed with toInt, so text such as
        // "5" becomes 5, while non-integer text would throw.
        BasicEditableTextProperty(
            value = trait.defaultChildNumOfItems.toString(),
            onValueChange = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(defaultChildNumOfItems = it.toInt()))
            },
            label = "",
            validator = NotEmptyNotLessThanZeroIntValidator()::validate,
            modifier = Modifier.width(80.dp),
            singleLine = true,
        )
    }

    InspectorRow("Content padding") {
        // A null padding shows as an empty field, and 12.5 dp shows as "12" because toInt
        // truncates. Clearing the field stores 0.dp rather than null.
        BasicEditableTextProperty(
            value = trait.contentPadding?.value?.toInt()?.toString() ?: "",
            onValueChange = { composeNodeCallbacks.onTraitUpdated(node, trait.copy(contentPadding = if (it.isEmpty()) 0.dp else it.toFloat().dp)) },
            label = "",
            validator = DpValidator()::validate,
            modifier = Modifier.width(80.dp),
            singleLine = true,
        )
    }

    // Arrangement and spacedBy spacing are mutually exclusive: setting one clears the other.
    InspectorRow("Arrangement") {
        // Choosing spacedBy keeps any existing spacing, so 4f stays 4f, but a null spacing becomes
        // 8f.
        ArrangementVerticalPropertyEditor(
            initialValue = trait.verticalArrangement,
            spacedByDp = trait.verticalSpacedByDp,
            onArrangementSelected = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(verticalArrangement = it, verticalSpacedByDp = null))
            },
            onSpacedByDpChanged = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(verticalArrangement = null, verticalSpacedByDp = it))
            },
            onSpacedBySelected = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(verticalArrangement = null, verticalSpacedByDp = trait.verticalSpacedByDp ?: 8f))
            },
        )
    }

    InspectorRow("Alignment", isLast = true) {
        AlignmentHorizontalPropertyEditor(
            initialValue = trait.horizontalAlignment,
            onAlignmentSelected = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(horizontalAlignment = it))
            },
        )
    }

    SectionHeader("BEHAVIOR")

    InspectorRow("Reverse layout") {
        // A null reverseLayout is shown as off. Toggling stores an explicit boolean in place of
        // the null.
        InspectorSwitch(
            checked = trait.reverseLayout ?: false,
            onCheckedChange = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(reverseLayout = it))
            },
        )
    }

    InspectorRow("User scroll", isLast = true) {
        // Unlike reverse layout, a null userScrollEnabled is shown as on.
        InspectorSwitch(
            checked = trait.userScrollEnabled ?: true,
            onCheckedChange = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(userScrollEnabled = it))
            },
        )
    }
}
