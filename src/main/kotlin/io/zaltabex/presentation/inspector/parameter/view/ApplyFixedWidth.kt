package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.ui.unit.dp

import kotlin.text.toIntOrNull

/** Apply fixed width (DP value), falling back to 100.dp when the value is not an integer. */
internal suspend fun applyFixedWidth(
    node: io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode,
    callbacks: io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks,
    value: String
) = applyWidthOption(
    node = node,
    callbacks = callbacks,
    option = LayoutSizeOption.Fixed,
    fixedDp = value.toIntOrNull()?.dp ?: 100.dp
)
