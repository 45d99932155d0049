/*
 * Reads the node's current width and the typed fraction, then passes both with the chosen size
 * option on to applyWidthOption.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks

private suspend fun applyWidthFraction(
    node: ComposeNode,
    callbacks: ComposeNodeCallbacks,
    option: LayoutSizeOption,
    widthFraction: MutableState<String>,
) {
    // Only the first Width modifier counts, defaulting to 100.dp; unparsable text such as "x"
    // becomes 1f.
    val existingWidth = node.modifierList.filterIsInstance<ModifierWrapper.Width>().firstOrNull()?.width ?: 100.dp
    applyWidthOption(
        node,
        callbacks,
        option,
        existingWidth,
        widthFraction.value.toFloatOrNull() ?: 1f,
    )
}
