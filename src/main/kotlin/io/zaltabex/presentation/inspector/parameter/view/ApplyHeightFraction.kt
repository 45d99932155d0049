/*
 * Reapplies a node's height option with a fraction read from editable text, keeping the node's
 * current height as the fixed size.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.ui.unit.dp

import io.zaltabex.domain.model.modifier.ModifierWrapper

import kotlin.text.toFloatOrNull

internal suspend fun applyHeightFraction(
    node: io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode,
    callbacks: io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks,
    option: LayoutSizeOption,
    heightFractionDelegate: androidx.compose.runtime.MutableState<String>
) {
    // Only the first Height modifier counts, and with none present 100.dp is used.
    val currentHeight = node.modifierList.filterIsInstance<ModifierWrapper.Height>().firstOrNull()?.height ?: 100.dp
    // Text that is not a float, such as "" or "half", becomes 1f.
    val fraction = heightFractionDelegate.value.toFloatOrNull() ?: 1f
    applyHeightOption(
        node = node,
        callbacks = callbacks,
        option = option,
        fixedDp = currentHeight,
        fraction = fraction
    )
}
