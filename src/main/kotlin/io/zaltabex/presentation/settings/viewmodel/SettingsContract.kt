/*
 * Defines the settings screen's MVI types: a state holding only loading and error, a single save
 * event, and effects reporting whether saving succeeded or failed.
 */
package io.zaltabex.presentation.settings.viewmodel

import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface SettingsContract {

    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
    ) : BaseState

    sealed interface Event : UIEvent {
        data object SaveProject : Event
    }

    sealed interface Effect : UIEffect {
        data object ProjectSaved : Effect
        data class SaveFailed(val message: String) : Effect
    }
}
