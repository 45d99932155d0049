/*
 * Checks that SettingsViewModel's SaveProject writes the whole in-memory project to disk and emits
 * ProjectSaved, and that it emits SaveFailed when the owner's projects folder is blocked by a
 * file.
 */
package io.zaltabex.settings

import io.zaltabex.domain.model.project.Project
import io.zaltabex.platform.appDataDir
import io.zaltabex.presentation.settings.viewmodel.SettingsContract.Effect
import io.zaltabex.presentation.settings.viewmodel.SettingsContract.Event
import io.zaltabex.presentation.settings.viewmodel.SettingsViewModel
import io.zaltabex.settings.SettingsTestKit.newProject
import io.zaltabex.settings.SettingsTestKit.next
import io.zaltabex.settings.SettingsTestKit.saved
import io.zaltabex.settings.SettingsTestKit.user
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class SettingsSaveTest {
    @BeforeTest
    fun setUp() = SettingsTestKit.start()

    @Test
    fun saveProjectStoresTheWholeProject() {
        val project = newProject()
        // This change is made only in memory. It reaches disk only through the SaveProject event
        // below.
        project.googleMapsApiKeys = project.googleMapsApiKeys.copy(webApiKey = "web-key")
        val vm = SettingsViewModel(project, user)
        vm.setEvent(Event.SaveProject)
        assertEquals(Effect.ProjectSaved, next(vm.effect))
        assertEquals("web-key", saved(project).googleMapsApiKeys.webApiKey)
    }

    @Test
    fun failedSaveIsReported() {
        // Uses the same blocking file as the preferences test, under a different owner name, so
        // the two tests do not share that folder.
        appDataDir.resolve("store/users/blocked-save").mkdirs()
        appDataDir.resolve("store/users/blocked-save/projects").writeText("not a folder")
        val vm = SettingsViewModel(Project(ownerId = "blocked-save"), user)
        vm.setEvent(Event.SaveProject)
        assertIs<Effect.SaveFailed>(next(vm.effect))
    }
}
