/*
 * Declares the MVI contract for editing three map API keys: a State with loading, error and
 * per-platform key strings, Events that each carry a new value for one key, and an Effect carrying
 * a save-failure message.
 */
package io.zaltabex.presentation.googlemaps.viewmodel

import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface GoogleMapsContract {

    /**
     * All three keys default to empty strings, so State() starts with no key set.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val androidApiKey: String = "",
        val iosApiKey: String = "",
        val webApiKey: String = ""
    ) : BaseState

    sealed interface Event : UIEvent {
        data class AndroidApiKeyChanged(val key: String) : Event
        data class IosApiKeyChanged(val key: String) : Event
        data class WebApiKeyChanged(val key: String) : Event
    }

    sealed interface Effect : UIEffect {
        data class SaveFailed(val message: String) : Effect
    }
}
