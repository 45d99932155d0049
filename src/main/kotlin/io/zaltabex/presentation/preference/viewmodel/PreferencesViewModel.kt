/*
 * Backs one project's preferences screen. It seeds app and package name from the project, mirrors
 * the stored dark-theme setting into state and saves edits through the update use case. Name edits
 * change state first and are undone with a SaveFailed effect if the save emits an error. Login
 * screen edits only emit that effect on failure. Theme changes go through a callback held inside
 * the state, which writes to the same settings repository the init collector reads.
 */
package io.zaltabex.presentation.preference.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.data.settings.repository.SettingsRepositoryImpl
import io.zaltabex.domain.Resource
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.settings.DarkThemeSetting
import io.zaltabex.domain.model.settings.DarkThemeSettingSetterUiState
import io.zaltabex.domain.preferences.model.UpdatePreferencesRequest
import io.zaltabex.domain.preferences.usecases.UpdatePreferencesUseCase
import io.zaltabex.presentation.mvi.MviViewModel
import io.zaltabex.presentation.preference.viewmodel.PreferencesContract.Effect
import io.zaltabex.presentation.preference.viewmodel.PreferencesContract.Event
import io.zaltabex.presentation.preference.viewmodel.PreferencesContract.State
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class PreferencesViewModel(
    private val project: Project,
    private val KMAuthUser: KMAuthUser?
) : MviViewModel<Event, State, Effect>(), KoinComponent {

    /**
     * Resolved lazily through Koin with the user passed as a parameter, so the use case is built
     * on first access, not at construction.
     */
    private val updatePreferences: UpdatePreferencesUseCase by inject { parametersOf(KMAuthUser) }
    private val settingsRepository: SettingsRepositoryImpl by inject()

    init {
        // Project values are set before the settings collector starts, so the name fields show
        // even before any settings arrive.
        setState { copy(appName = project.name, packageName = project.packageName) }
        launch {
            // Each settings emission replaces darkTheme with a fresh UI state pairing the stored
            // setting with onThemeChanged.
            settingsRepository.getSettings().collect { settings ->
                setState {
                    copy(
                        darkTheme = DarkThemeSettingSetterUiState(
                            settings.composeBuilderDarkThemeSetting,
                            ::onThemeChanged
                        )
                    )
                }
            }
        }
    }

    override fun createInitialState(): State = State()

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.AppNameChanged -> {
                // Captured before the optimistic write so an error can restore it; for example,
                // renaming "Foo" to "Bar" and getting an error puts "Foo" back.
                val previous = currentState.appName
                setState { copy(appName = event.name) }
                collect(updatePreferences(UpdatePreferencesRequest.AppName(project, event.name))) { result ->
                    // Roll back the optimistic update when saving fails
                    if (result is Resource.Error) {
                        setState { copy(appName = previous) }
                        // Falls back to a fixed text when the exception carries no message.
                        setEffect { Effect.SaveFailed(result.exception.message ?: "Save failed") }
                    }
                }
            }

            is Event.PackageNameChanged -> {
                // Same rollback pattern as the app name, applied to the package name field.
                val previous = currentState.packageName
                setState { copy(packageName = event.name) }
                collect(updatePreferences(UpdatePreferencesRequest.PackageName(project, event.name))) { result ->
                    if (result is Resource.Error) {
                        setState { copy(packageName = previous) }
                        setEffect { Effect.SaveFailed(result.exception.message ?: "Save failed") }
                    }
                }
            }

            is Event.LoginScreenChanged -> {
                // No optimistic state exists for the login screen, so a failure only emits an
                // effect.
                // The blank "Not logged in" entry is no screen of the project, so it clears the login screen.
                collect(updatePreferences(UpdatePreferencesRequest.LoginScreen(project, event.screen.id.takeIf { id -> project.screenHolder.screens.any { it.id == id } }))) { result ->
                    if (result is Resource.Error) {
                        setEffect { Effect.SaveFailed(result.exception.message ?: "Save failed") }
                    }
                }
            }
        }
    }

    /**
     * Does not touch state itself; darkTheme changes only through the collector started in init.
     */
    private fun onThemeChanged(setting: DarkThemeSetting) {
        launch { settingsRepository.saveComposeBuilderDarkTheme(setting) }
    }
}
