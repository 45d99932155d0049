/*
 * Shows the inspector for a fill-max-width modifier: the shared modifier container wrapping an
 * indented text field for its fraction. Each edit builds a new FillMaxWidth wrapper from the typed
 * text and hands it to the node callbacks at the given modifier index.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.editor.validator.FillValidator
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

@Composable
fun FillMaxWidthModifierInspector(
    node: ComposeNode,
    wrapper: ModifierWrapper.FillMaxWidth,
    modifierIndex: Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
    onVisibilityToggleClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The container gets the node, wrapper, index and visibility toggle; the lambda below is the
    // editable body it shows.
    ModifierInspectorContainer(
        node = node, wrapper = wrapper, modifierIndex = modifierIndex,
        composeNodeCallbacks = composeNodeCallbacks,
        onVisibilityToggleClicked = onVisibilityToggleClicked,
        modifier = modifier
    ) {
        Column(modifier = Modifier.padding(start = 36.dp)) {
            // Fraction
            val validator = FillValidator()
            // The field shows the current fraction as text. Empty input becomes 0.0f; "0.5"
            // becomes fraction 0.5f. The result replaces the modifier at modifierIndex on node.
            BasicEditableTextProperty(
                value = wrapper.fraction.toString(),
                onValueChange = {
                    composeNodeCallbacks.onModifierUpdatedAt(
                        node, modifierIndex,
                        ModifierWrapper.FillMaxWidth(
                            fraction = if (it.isEmpty()) 0.0f else it.toFloat()
                        )
                    )
                },
                label = "Fraction",
                validator = validator::validate
            )
        }
    }
}
