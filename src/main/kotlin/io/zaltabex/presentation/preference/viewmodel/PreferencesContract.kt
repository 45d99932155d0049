/*
 * Declares the preferences screen's MVI contract: an immutable State snapshot, the Events the UI
 * sends in, the one-off Effects sent back, and tag strings for two buttons.
 */
package io.zaltabex.presentation.preference.viewmodel

import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.settings.DarkThemeSettingSetterUiState
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface PreferencesContract {
    /**
     * Every field has a default, so State() is a valid start: not loading, no error, no dark theme
     * setting and blank names.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val darkTheme: DarkThemeSettingSetterUiState? = null,
        val appName: String = "",
        val packageName: String = "",
    ) : BaseState

    sealed interface Event : UIEvent {
        data class AppNameChanged(val name: String) : Event
        data class PackageNameChanged(val name: String) : Event
        data class LoginScreenChanged(val screen: Screen) : Event
    }

    sealed interface Effect : UIEffect {
        data class SaveFailed(val message: String) : Effect
    }

    /**
     * Any code that finds these buttons by tag must use these exact strings.
     */
    object Tags {
        const val SaveButton = "preferences_save_button"
        const val RestoreButton = "preferences_restore_button"
    }
}
