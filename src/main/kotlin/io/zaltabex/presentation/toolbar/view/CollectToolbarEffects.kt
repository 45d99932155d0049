/*
 * Collects the toolbar view model's effects and passes each status-bar update to the given
 * callback through RightToolbarStatusBarCollector.
 */
package io.zaltabex.presentation.toolbar.view

import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarViewModel

internal suspend fun collectToolbarEffects(
    viewModel: ToolbarViewModel,
    onStatusBarUiStateChanged: (StatusBarUiState) -> Unit,
) {
    viewModel.effect.collect(
        RightToolbarStatusBarCollector(onStatusBarUiStateChanged)
    )
}
