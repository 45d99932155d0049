/*
 * Defines the state, events and effects exchanged with the status bar view model: State holds the
 * displayed status, and OnStatusChanged is the only event.
 */
package io.zaltabex.presentation.statusbar.viewmodel

import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

/** MVI Contract for [StatusBarViewModel]. */
interface StatusBarContract {
  data class State(
    override val isLoading: Boolean = false,
    override val exception: Exception? = null,
    val uiState: StatusBarUiState = StatusBarUiState.Normal,
  ) : BaseState

  sealed interface Event : UIEvent {
    data class OnStatusChanged(val newState: StatusBarUiState) : Event
  }

  /**
   * Declares no members of its own.
   */
  interface Effect : UIEffect
}
