/*
 * Keeps the status bar state: each OnStatusChanged event goes through handleEvent to updateStatus,
 * which writes the new status with setState unless a Loading status would overwrite a finished
 * result.
 */
package io.zaltabex.presentation.statusbar.viewmodel

import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.presentation.mvi.MviViewModel
import io.zaltabex.presentation.statusbar.viewmodel.StatusBarContract.Effect
import io.zaltabex.presentation.statusbar.viewmodel.StatusBarContract.Event

/** MVI ViewModel for StatusBar. */
class StatusBarViewModel :
  MviViewModel<Event, StatusBarContract.State, Effect>() {
  override fun createInitialState(): StatusBarContract.State = StatusBarContract.State()

  override fun handleEvent(event: Event) {
    when (event) {
      is Event.OnStatusChanged -> updateStatus(event.newState)
    }
  }

  /**
   * Example: after Success, a following Loading is ignored and Success stays shown, while from
   * Normal or Loading the new Loading is applied; every other status always replaces the current
   * one.
   */
  private fun updateStatus(newState: StatusBarUiState) = when (newState) {
    is StatusBarUiState.Failure -> setState { copy(uiState = newState) }
    is StatusBarUiState.JsBrowserRunSuccess -> setState { copy(uiState = newState) }
    is StatusBarUiState.Loading -> when (currentState.uiState) {
      is StatusBarUiState.Failure,
      is StatusBarUiState.Success,
      is StatusBarUiState.JsBrowserRunSuccess,
      -> Unit // don't update the state, preserve the results

      else -> setState { copy(uiState = newState) }
    }

    StatusBarUiState.Normal -> setState { copy(uiState = newState) }
    is StatusBarUiState.Success -> setState { copy(uiState = newState) }
  }
}
