/*
 * Defines the state, events and effects that the account settings view model exchanges with its
 * screen; the state holds loading and error flags plus the current settings.
 */
package io.zaltabex.presentation.accountsettings.viewmodel

import io.zaltabex.domain.model.settings.ComposeBuilderSettings
import io.zaltabex.domain.model.settings.DarkThemeSetting
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface AccountSettingsContract {

    data class State (
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val settings: ComposeBuilderSettings = ComposeBuilderSettings()
    ) : BaseState

    sealed interface Event: UIEvent {
        /**
         * Holds the chosen dark theme option, which the view model passes to the save use case.
         */
        data class OnThemeChanged(val darkThemeSetting: DarkThemeSetting): Event
    }


    interface Effect: UIEffect
}
