/*
 * Holds a project's platform settings for its screen and saves each edit. The init block seeds the
 * state's holder from the project, and every Update event first shows the new holder, then runs
 * the update use case and turns error results into a SaveFailed effect.
 */
package io.zaltabex.presentation.platform.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.platform.model.UpdatePlatformRequest
import io.zaltabex.domain.platform.usecases.UpdatePlatformUseCase
import io.zaltabex.presentation.mvi.MviViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class PlatformViewModel(
    private val project: Project,
    private val KMAuthUser: KMAuthUser?,
) : MviViewModel<PlatformContract.Event, PlatformContract.State, PlatformContract.Effect>(),
    KoinComponent {

    /**
     * Koin resolves this lazily on first use, passing the possibly null user as the definition's
     * parameter.
     */
    private val updatePlatform: UpdatePlatformUseCase by inject {
        parametersOf(KMAuthUser)
    }

    init {
        setState {
            copy(platformHolder = project.platformHolder)
        }
    }

    override fun createInitialState() = PlatformContract.State()

    override fun handleEvent(event: PlatformContract.Event) {
        when (event) {
            is PlatformContract.Event.Update -> {
                // Apply the new holder locally before saving.
                setState { copy(platformHolder = event.holder) }
                collect(
                    updatePlatform(
                        UpdatePlatformRequest(
                            project = project,
                            platformHolder = event.holder,
                        ),
                    ),
                ) { result ->
                    if (result is Resource.Error) {
                        setEffect {
                            PlatformContract.Effect.SaveFailed(
                                result.exception.message ?: "Save failed",
                            )
                        }
                    }
                }
            }
        }
    }
}
