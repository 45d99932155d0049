/*
 * Sets a node's height to the Fixed option, with the size parsed from text as whole DP.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.ui.unit.dp

import kotlin.text.toIntOrNull

/** Apply fixed height (DP value) */
internal suspend fun applyFixedHeight(
    node: io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode,
    callbacks: io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks,
    value: String
) {
    // Text such as "12.5" or "" fails toIntOrNull and falls back to 100.dp, while "48" gives
    // 48.dp.
    applyHeightOption(
        node = node,
        callbacks = callbacks,
        option = LayoutSizeOption.Fixed,
        fixedDp = value.toIntOrNull()?.dp ?: 100.dp
    )
}
