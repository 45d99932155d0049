/*
 * Holds a small top-bar glyph drawn in the theme's primary colour, and a suspend collector that
 * forwards toolbar status-bar effects to a callback.
 */
package io.zaltabex.presentation.projecteditor.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarContract
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarViewModel

@Composable
fun BoxScope.TopBarSquare() {
    val primary = MaterialTheme.colorScheme.primary

    Text(
        text = "✦",
        color = primary,
        fontSize = 12.sp
    )
}

suspend fun collectToolbarEffects(
    viewModel: ToolbarViewModel,
    onStatusBarUiStateChanged: (StatusBarUiState) -> Unit,
) {
    // Suspends until the effect flow completes or the caller is cancelled, passing the uiState of
    // each OnStatusBarUpdate on to the callback.
    viewModel.effect.collect { effect ->
        when (effect) {
            is ToolbarContract.Effect.OnStatusBarUpdate -> onStatusBarUiStateChanged(effect.uiState)
        }
    }
}
