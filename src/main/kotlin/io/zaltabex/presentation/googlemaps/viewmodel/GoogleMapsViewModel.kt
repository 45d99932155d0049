/*
 * Keeps the editable Google Maps API keys for one project and saves each change through an
 * injected use case. Construction seeds the state from the project's stored keys. Each key-change
 * event writes the new key to state at once, then collects the save result. On an error, it
 * restores the earlier key and emits a failure effect. The three event branches share this
 * pattern, each touching only its own key field.
 */
package io.zaltabex.presentation.googlemaps.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser

import io.zaltabex.domain.Resource
import io.zaltabex.domain.googlemaps.model.UpdateGoogleMapsRequest
import io.zaltabex.domain.googlemaps.usecases.UpdateGoogleMapsUseCase
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.googlemaps.viewmodel.GoogleMapsContract.Effect
import io.zaltabex.presentation.googlemaps.viewmodel.GoogleMapsContract.Event
import io.zaltabex.presentation.googlemaps.viewmodel.GoogleMapsContract.State
import io.zaltabex.presentation.mvi.MviViewModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class GoogleMapsViewModel(
    private val project: Project,
    private val kmAuthUser: KMAuthUser?,
) : MviViewModel<Event, State, Effect>(), KoinComponent {

    /**
     * Koin resolves the use case lazily, passing the signed-in user as its parameter; that user
     * may be null.
     */
    private val updateGoogleMaps: UpdateGoogleMapsUseCase by inject { parametersOf(kmAuthUser) }

    /**
     * Replaces the defaults from State() with the project's saved keys, so the screen opens
     * showing stored values.
     */
    init {
        setState {
            copy(
                androidApiKey = project.googleMapsApiKeys.androidApiKey,
                iosApiKey = project.googleMapsApiKeys.iosApiKey,
                webApiKey = project.googleMapsApiKeys.webApiKey,
            )
        }
    }

    override fun createInitialState(): State = State()

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.AndroidApiKeyChanged -> {
                // The old key is captured before the optimistic write so that a failed save can
                // restore it.
                val prev = currentState.androidApiKey
                setState { copy(androidApiKey = event.key) }
                collect(
                    updateGoogleMaps(UpdateGoogleMapsRequest.AndroidApiKey(project, event.key))
                ) { result ->
                    // Roll back the optimistic update when saving fails, unless a newer edit replaced it
                    if (result is Resource.Error) {
                        // Example: the user types "a" and then "ab", and the save of "a" fails.
                        // The field already holds "ab", so it is left alone instead of going back
                        // to the older key.
                        setState { if (androidApiKey == event.key) copy(androidApiKey = prev) else this }
                        // Falls back to a fixed text when the exception carries no message.
                        setEffect { Effect.SaveFailed(result.exception.message ?: "Save failed") }
                    }
                }
            }

            is Event.IosApiKeyChanged -> {
                val prev = currentState.iosApiKey
                setState { copy(iosApiKey = event.key) }
                // Only an error result is acted on; a successful save keeps the key that was
                // already shown.
                collect(
                    updateGoogleMaps(UpdateGoogleMapsRequest.IosApiKey(project, event.key))
                ) { result ->
                    if (result is Resource.Error) {
                        setState { if (iosApiKey == event.key) copy(iosApiKey = prev) else this }
                        setEffect { Effect.SaveFailed(result.exception.message ?: "Save failed") }
                    }
                }
            }

            is Event.WebApiKeyChanged -> {
                val prev = currentState.webApiKey
                setState { copy(webApiKey = event.key) }
                collect(
                    updateGoogleMaps(UpdateGoogleMapsRequest.WebApiKey(project, event.key))
                ) { result ->
                    if (result is Resource.Error) {
                        // The same equality check protects a newer web key from being overwritten
                        // by an older failed save.
                        setState { if (webApiKey == event.key) copy(webApiKey = prev) else this }
                        setEffect { Effect.SaveFailed(result.exception.message ?: "Save failed") }
                    }
                }
            }
        }
    }
}
