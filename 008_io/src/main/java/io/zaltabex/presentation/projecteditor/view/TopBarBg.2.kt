package io.zaltabex.presentation.projecteditor.view

import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarContract
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarViewModel

/**
 * Suspends until the effect flow completes or the calling coroutine is cancelled, forwarding each
 * status bar update as it arrives.
 */
suspend fun collectToolbarEffects(
    viewModel: ToolbarViewModel,
    onStatusBarUiStateChanged: (StatusBarUiState) -> Unit,
) {
    viewModel.effect.collect { effect ->
        when (effect) {
            is ToolbarContract.Effect.OnStatusBarUpdate -> onStatusBarUiStateChanged(effect.uiState)
        }
    }
}
