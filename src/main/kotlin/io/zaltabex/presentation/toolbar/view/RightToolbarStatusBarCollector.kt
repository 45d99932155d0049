/*
 * Turns the toolbar effect flow into a status-bar callback by acting as its FlowCollector, which
 * forwards the uiState of each status-bar update.
 */
package io.zaltabex.presentation.toolbar.view

import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarContract
import kotlinx.coroutines.flow.FlowCollector

internal class RightToolbarStatusBarCollector(
    private val onStatusBarUiStateChanged: (StatusBarUiState) -> Unit
) : FlowCollector<ToolbarContract.Effect> {

    override suspend fun emit(value: ToolbarContract.Effect) {
        // Any other effect type is ignored here.
        when (value) {
            is ToolbarContract.Effect.OnStatusBarUpdate -> {
                onStatusBarUiStateChanged(value.uiState)
            }
        }
    }
}
