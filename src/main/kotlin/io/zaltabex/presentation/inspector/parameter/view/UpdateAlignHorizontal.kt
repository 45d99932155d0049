/*
 * Keeps a node's horizontal alignment modifier in step with the chosen value, removing, replacing
 * or appending it through the callbacks.
 */
package io.zaltabex.presentation.inspector.parameter.view

import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.wrapper.AlignmentHorizontalWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks

private suspend fun updateAlignHorizontal(
    node: ComposeNode,
    callbacks: ComposeNodeCallbacks,
    next: AlignmentHorizontalWrapper?,
) {
    // Only the first AlignHorizontal entry is looked at; -1 means the node has none.
    val idx = node.modifierList.indexOfFirst { it is ModifierWrapper.AlignHorizontal }

    // A null choice clears the alignment, and when none is present no callback fires.
    if (next == null) {
        if (idx >= 0) callbacks.onModifierRemovedAt(node, idx)
        return
    }

    val modifier = ModifierWrapper.AlignHorizontal(next)
    // An existing entry is replaced at its own index rather than appended.
    if (idx >= 0) {
        callbacks.onModifierUpdatedAt(node, idx, modifier)
    } else {
        callbacks.onModifierAdded(node, modifier)
    }
}
