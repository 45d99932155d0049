/*
 * Turns the SaveProject event into an update of the fixed Project the view model was built with.
 * It collects the use case's result and emits ProjectSaved or SaveFailed as a one-off effect.
 * saveProject itself only sets effects and never changes state, so the outcome reaches the screen
 * through effects alone.
 */
package io.zaltabex.presentation.settings.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser

import io.zaltabex.domain.Resource
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.presentation.mvi.MviViewModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Persists the given [Project] through [UpdateProjectUseCase] and reports the
 * outcome as a [SettingsContract.Effect].
 */
internal class SettingsViewModel(
    private val project: Project,
    private val KMAuthUserArg: KMAuthUser,
) : MviViewModel<SettingsContract.Event, SettingsContract.State, SettingsContract.Effect>(), KoinComponent {

    /**
     * Resolved lazily from Koin on first use, with the signed-in user passed as a parameter to the
     * use case's definition.
     */
    private val updateProject: UpdateProjectUseCase by inject { parametersOf(KMAuthUserArg) }

    override fun createInitialState(): SettingsContract.State = SettingsContract.State()

    override fun handleEvent(event: SettingsContract.Event) {
        when (event) {
            SettingsContract.Event.SaveProject -> saveProject()
        }
    }

    private fun saveProject() {
        collect(updateProject(UpdateProjectRequest(project = project))) { result ->
            when (result) {
                is Resource.Error -> setEffect {
                    // An exception without a message falls back to the fixed text "Save failed".
                    SettingsContract.Effect.SaveFailed(
                        message = result.exception.message ?: "Save failed",
                    )
                }

                is Resource.Success -> setEffect { SettingsContract.Effect.ProjectSaved }
            }
        }
    }
}
