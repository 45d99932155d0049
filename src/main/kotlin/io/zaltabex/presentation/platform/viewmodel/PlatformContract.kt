/*
 * Declares the state, the single edit event and the one-shot failure effect that the platform view
 * model and its screen exchange; the state carries a loading flag, an exception and the edited
 * platform holder.
 */
package io.zaltabex.presentation.platform.viewmodel

import io.zaltabex.domain.model.project.platform.PlatformHolder
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface PlatformContract {

    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val platformHolder: PlatformHolder = PlatformHolder()
    ) : BaseState

    sealed interface Event : UIEvent {
        data class Update(val holder: PlatformHolder) : Event
    }

    sealed interface Effect : UIEffect {
        data class SaveFailed(val message: String) : Effect
    }
}
