/*
 * Covers PlatformViewModel saving a platform holder, and PlatformValidator's checks on SDK ranges,
 * the order of SDK numbers, and Kotlin and iOS version strings. Validation is called directly,
 * with no view model, for the refusal and format cases.
 */
package io.zaltabex.settings

import io.zaltabex.domain.model.project.platform.PlatformHolder
import io.zaltabex.domain.platform.model.PlatformValidator
import io.zaltabex.presentation.platform.viewmodel.PlatformContract.Event
import io.zaltabex.presentation.platform.viewmodel.PlatformViewModel
import io.zaltabex.settings.SettingsTestKit.newProject
import io.zaltabex.settings.SettingsTestKit.saved
import io.zaltabex.settings.SettingsTestKit.user
import io.zaltabex.settings.SettingsTestKit.waitFor
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class SettingsPlatformTest {
    @BeforeTest
    fun setUp() = SettingsTestKit.start()

    @Test
    fun validPlatformSettingsAreSaved() {
        val project = newProject()
        val vm = PlatformViewModel(project, user)
        // A copy of the view model's current holder, checked against the validator first so the
        // save cannot be refused.
        val updated = vm.state.value.platformHolder.copy(webEnabled = true, desktopEnabled = true, minSdkVersion = 26)
        assertFalse(PlatformValidator.validate(updated).hasErrors)
        vm.setEvent(Event.Update(updated))
        // Waits until the stored holder equals the update. The view model state must match it too.
        waitFor { saved(project).platformHolder == updated }
        assertEquals(updated, vm.state.value.platformHolder)
    }

    @Test
    fun outOfRangeOrMisorderedSdkNumbersAreRefused() {
        val holder = PlatformHolder()
        assertFalse(PlatformValidator.validate(holder).hasErrors)
        // 40 is above the upper bound of 36, so targetSdk carries the range message.
        assertEquals("Must be between 21 and 36", PlatformValidator.validate(holder.copy(targetSdkVersion = 40)).targetSdk)
        // minSdk 30 above compileSdk 28 puts an error on both fields, and hasErrors turns true.
        val misordered = PlatformValidator.validate(holder.copy(minSdkVersion = 30, compileSdkVersion = 28))
        assertNotNull(misordered.minSdk)
        assertNotNull(misordered.compileSdk)
        assertTrue(misordered.hasErrors)
    }

    @Test
    fun versionFormatsAreChecked() {
        // Each check returns null for a valid string and a message otherwise. "2.2" is refused
        // while "2.2.0" passes, and "14." is refused while "14" passes.
        assertNotNull(PlatformValidator.kotlinVersion("2.2"))
        assertNull(PlatformValidator.kotlinVersion("2.2.0"))
        assertNotNull(PlatformValidator.iosVersion("14."))
        assertNull(PlatformValidator.iosVersion("14"))
    }
}
