/*
 * Checks that PreferencesViewModel saves the app name, the package name and the login screen to
 * the stored project, and the builder's dark-theme choice to its own state. A failed save rolls
 * the name back and emits SaveFailed. Saved values are read from disk with saved(). The failure
 * case is forced by a plain file placed where the owner's projects folder should be.
 */
package io.zaltabex.settings

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.settings.DarkThemeSetting
import io.zaltabex.platform.appDataDir
import io.zaltabex.presentation.preference.viewmodel.PreferencesContract.Effect
import io.zaltabex.presentation.preference.viewmodel.PreferencesContract.Event
import io.zaltabex.presentation.preference.viewmodel.PreferencesViewModel
import io.zaltabex.settings.SettingsTestKit.newProject
import io.zaltabex.settings.SettingsTestKit.saved
import io.zaltabex.settings.SettingsTestKit.user
import io.zaltabex.settings.SettingsTestKit.waitFor
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class SettingsPreferencesTest {
    @BeforeTest
    fun setUp() = SettingsTestKit.start()

    @Test
    fun appNameAndPackageNameAreSaved() {
        val project = newProject()
        val vm = PreferencesViewModel(project, user)
        // The view model starts from the project's name, which newProject() defaults to "Demo".
        assertEquals("Demo", vm.state.value.appName)
        vm.setEvent(Event.AppNameChanged("Shop"))
        vm.setEvent(Event.PackageNameChanged("com.example.shop"))
        waitFor { saved(project).let { it.name == "Shop" && it.packageName == "com.example.shop" } }
        assertEquals("com.example.shop", vm.state.value.packageName)
    }

    @Test
    fun loginScreenIsSavedAndNotLoggedInClearsIt() {
        val project = newProject()
        // The first screen of a newly created project, used as the login screen.
        val home = project.screenHolder.screens.first()
        val vm = PreferencesViewModel(project, user)
        vm.setEvent(Event.LoginScreenChanged(home))
        waitFor { saved(project).screenHolder.loginScreenId.value == home.id }
        // The dropdown's blank first entry stands for "Not logged in".
        vm.setEvent(Event.LoginScreenChanged(Screen(name = "")))
        waitFor { saved(project).screenHolder.loginScreenId.value == null }
    }

    @Test
    fun builderDarkThemeChoiceIsSavedAndShown() {
        val vm = PreferencesViewModel(newProject(), user)
        // darkTheme is null until its stored value has been read, so the test waits before using
        // it.
        waitFor { vm.state.value.darkTheme != null }
        // A choice that differs from the stored one, so its save has ended once it is shown.
        val first = if (vm.state.value.darkTheme!!.selectedSetting == DarkThemeSetting.Dark) DarkThemeSetting.Light else DarkThemeSetting.Dark
        vm.state.value.darkTheme!!.onSettingSelected(first)
        waitFor { vm.state.value.darkTheme?.selectedSetting == first }
        vm.state.value.darkTheme!!.onSettingSelected(DarkThemeSetting.System)
        waitFor { vm.state.value.darkTheme?.selectedSetting == DarkThemeSetting.System }
    }

    @Test
    fun failedSaveRollsTheNameBackAndReportsIt() {
        // A file where the owner's project folder should be makes every save of this project fail.
        val owner = "blocked-owner"
        // Creates the owner's folder, then writes a file named "projects" inside it.
        appDataDir.resolve("store/users/$owner").mkdirs()
        appDataDir.resolve("store/users/$owner/projects").writeText("not a folder")
        // Built directly rather than with newProject(), so it belongs to the blocked owner and was
        // never stored.
        val project = Project(name = "Old", ownerId = owner)
        val vm = PreferencesViewModel(project, user)
        vm.setEvent(Event.AppNameChanged("New"))
        assertIs<Effect.SaveFailed>(SettingsTestKit.next(vm.effect))
        // After SaveFailed, the shown name goes back to "Old".
        waitFor { vm.state.value.appName == "Old" }
    }
}
