/*
 * Turns a weight toggle into modifier changes: enabling appends a Weight built from the typed
 * text, disabling removes one.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.runtime.MutableState

import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks

private suspend fun updateWeight(
    enabled: Boolean,
    callbacks: ComposeNodeCallbacks,
    node: ComposeNode,
    weightValue: MutableState<String>,
) {
    if (enabled) {
        // Text that fails to parse, such as "x", falls back to 1f, while "2.5" gives 2.5f.
        val weight = weightValue.value.toFloatOrNull() ?: 1f
        callbacks.onModifierAdded(node, ModifierWrapper.Weight(weight))
    } else {
        // Only the first Weight entry is removed; with none present no callback fires.
        val weightIndex = node.modifierList.indexOfFirst { it is ModifierWrapper.Weight }
        if (weightIndex >= 0) callbacks.onModifierRemovedAt(node, weightIndex)
    }
}
