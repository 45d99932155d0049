/*
 * Renders inspector controls for a node whose trait is a CircularProgressTrait. A dropdown picks
 * the progress type, and a text field for the progress value appears only when that type is
 * Determinate. Each edit copies the trait with one field changed and passes the copy to
 * composeNodeCallbacks.onTraitUpdated, so the trait is never changed in place.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.zaltabex.domain.model.parameter.CircularProgressTrait
import io.zaltabex.domain.model.parameter.CircularProgressType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.editor.validator.AlphaValidator
import io.zaltabex.presentation.view.organisms.propertyeditor.BasicDropdownPropertyEditor
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

@Composable
fun CircularProgressParamsInspector(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    // The cast throws if the node holds any other trait type, so this inspector must only be shown
    // for circular progress nodes.
    val trait = node.trait.value as CircularProgressTrait
    SectionHeader("STATE")

    InspectorRow("Progress type") {
        // The selected index and selectedIndex both follow the order of
        // CircularProgressType.entries; for example, index 1 picks the second declared entry. The
        // remember keys rebuild the callback whenever the trait changes, so it never copies an
        // outdated trait.
        BasicDropdownPropertyEditor(
            project = project,
            items = CircularProgressType.entries,
            onItemSelected = remember(composeNodeCallbacks, node, trait) { { itemIndex, _ ->
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(circularProgressType = CircularProgressType.entries[itemIndex]))
            } },
            modifier = Modifier.width(140.dp),
            selectedIndex = trait.circularProgressType.ordinal,
            label = "",
            dense = true,
        )
    }
    when(trait.circularProgressType) {
        // Infinite adds no further rows.
        CircularProgressType.Infinite -> Unit
        CircularProgressType.Determinate -> {
            InspectorRow(
                label = "Progress",
            ) {
                // A null progress shows as an empty field. Clearing the field stores null, and
                // other text is parsed as a Float, so "0.5" becomes 0.5f.
                BasicEditableTextProperty(
                    value = trait.progress?.toString() ?: "",
                    modifier = Modifier.width(80.dp),
                    onValueChange = remember(composeNodeCallbacks, node, trait) { { newVal ->
                        composeNodeCallbacks.onTraitUpdated(node, trait.copy(progress = if (newVal.isEmpty()) null else newVal.toFloat()))
                    } },
                    validator = AlphaValidator()::validate,
                    label = "",
                    compact = true,
                )
            }
        }
    }
}
