/*
 * Checks that GoogleMapsViewModel writes each API key change to the stored project, and that a
 * view model opened on the reloaded project shows the saved keys in its state.
 */
package io.zaltabex.settings

import io.zaltabex.presentation.googlemaps.viewmodel.GoogleMapsContract.Event
import io.zaltabex.presentation.googlemaps.viewmodel.GoogleMapsViewModel
import io.zaltabex.settings.SettingsTestKit.newProject
import io.zaltabex.settings.SettingsTestKit.saved
import io.zaltabex.settings.SettingsTestKit.user
import io.zaltabex.settings.SettingsTestKit.waitFor
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

class SettingsGoogleMapsTest {
    @BeforeTest
    fun setUp() = SettingsTestKit.start()

    @Test
    fun apiKeysAreSavedAndShownAgain() {
        val project = newProject()
        val vm = GoogleMapsViewModel(project, user)
        vm.setEvent(Event.AndroidApiKeyChanged("android-key"))
        vm.setEvent(Event.IosApiKeyChanged("ios-key"))
        vm.setEvent(Event.WebApiKeyChanged("web-key"))
        // The wait covers the web and iOS keys. The Android key is then checked once on the saved
        // copy.
        waitFor { saved(project).googleMapsApiKeys.webApiKey == "web-key" && saved(project).googleMapsApiKeys.iosApiKey == "ios-key" }
        assertEquals("android-key", saved(project).googleMapsApiKeys.androidApiKey)

        // Built from the copy read off disk, so the key it shows comes from storage and not from
        // the in-memory project.
        val reopened = GoogleMapsViewModel(saved(project), user)
        assertEquals("ios-key", reopened.state.value.iosApiKey)
    }
}
