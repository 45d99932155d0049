/*
 * Sends a theme change through AccountSettingsViewModel and checks that the state shows it and
 * that the settings store keeps it.
 */
package io.zaltabex.presentation.accountsettings

import io.zaltabex.TestEnv
import io.zaltabex.data.settings.repository.SettingsRepositoryImpl
import io.zaltabex.domain.model.settings.DarkThemeSetting
import io.zaltabex.platform.getOrCreateDataStore
import io.zaltabex.presentation.accountsettings.viewmodel.AccountSettingsContract.Event
import io.zaltabex.presentation.accountsettings.viewmodel.AccountSettingsViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.Test
import kotlin.test.assertEquals

class AccountSettingsViewModelTest {
    @Test
    fun chosenThemeIsShownAndKeptForTheNextStart() {
        TestEnv.start()
        // Picks the theme opposite to the stored one, so the change is visible whatever an earlier
        // run left: a stored Dark gives Light, and anything else gives Dark.
        val target = if (runBlocking { SettingsRepositoryImpl.getInstance().getSettings().first() }
                .composeBuilderDarkThemeSetting == DarkThemeSetting.Dark) DarkThemeSetting.Light else DarkThemeSetting.Dark
        val vm = AccountSettingsViewModel()
        vm.setEvent(Event.OnThemeChanged(target))
        runBlocking { withTimeout(5_000) { vm.state.first { it.settings.composeBuilderDarkThemeSetting == target } } }
        // A new repository on the data store reads the persisted value, as the next start would,
        // instead of going through the shared instance.
        val reloaded = runBlocking { SettingsRepositoryImpl(getOrCreateDataStore()).getSettings().first() }
        assertEquals(target, reloaded.composeBuilderDarkThemeSetting)
    }
}
