/*
 * Mirrors the stored settings into screen state and saves theme choices. On creation it subscribes
 * to the settings stream; theme events start a save, and the new value then reaches the state
 * through that stream.
 */
package io.zaltabex.presentation.accountsettings.viewmodel

import io.zaltabex.domain.top.usecases.AccountSettingsUseCases
import io.zaltabex.presentation.mvi.MviViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AccountSettingsViewModel: MviViewModel<AccountSettingsContract.Event, AccountSettingsContract.State, AccountSettingsContract.Effect>(), KoinComponent  {

    /**
     * Koin resolves this lazily on first access, which happens in the init block below.
     */
    private val useCases: AccountSettingsUseCases by inject()

    init {
        // Each emitted value replaces only the settings field, keeping the loading and error
        // flags.
        collect(useCases.observeSettings()) { settings ->
            setState { it.copy(settings = settings) }
        }
    }


    override fun createInitialState() = AccountSettingsContract.State()

    override fun handleEvent(event: AccountSettingsContract.Event) {
        when(event) {

            is AccountSettingsContract.Event.OnThemeChanged -> {
                // The saved result is not used; settings update through observeSettings
                collect(useCases.saveDarkTheme(event.darkThemeSetting)) {

                }
            }
        }
    }
}
