/*
 * Renders SettingsScreen inside a Compose UI test and clicks through its navigation, checking that
 * each section shows a text from its own page. The composable is given a view-model store owner,
 * the signed-in user and a Material theme, and it opens on AppDetails.
 */
package io.zaltabex.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import io.zaltabex.platform.auth.ProvideKMAuthUser
import io.zaltabex.presentation.settings.view.navigation.SettingsScreenDestination
import io.zaltabex.presentation.settings.view.pages.SettingsScreen
import io.zaltabex.settings.SettingsTestKit.newProject
import io.zaltabex.settings.SettingsTestKit.user
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertTrue

/** The settings shell: its navigation opens each section's page. */
@OptIn(ExperimentalTestApi::class)
class SettingsScreenTest {
    @BeforeTest
    fun setUp() = SettingsTestKit.start()

    @Test
    fun navigationShowsEachSection() = runComposeUiTest {
        val project = newProject()
        // Supplies a ViewModelStore through LocalViewModelStoreOwner so that the section pages'
        // view-model lookups have a store to use in this test.
        val owner = object : ViewModelStoreOwner {
            override val viewModelStore = ViewModelStore()
        }
        setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                // Makes the kit's user available to the composables beneath it.
                ProvideKMAuthUser(user) {
                    MaterialTheme { SettingsScreen(project = project, initialDestination = SettingsScreenDestination.AppDetails) }
                }
            }
        }
        onNodeWithText("App identity").assertExists()
        onNodeWithText("Dev Environments").performClick()
        onNodeWithText("Add Variable").assertExists()
        onNodeWithText("Platforms").performClick()
        onNodeWithText("Advanced Android Settings").assertExists()
        onNodeWithText("Google Maps").performClick()
        onNodeWithText("Android API Key").assertExists()
        onNodeWithText("App Assets").performClick()
        onNodeWithText("Launcher icon").assertExists()
        // More than one node shows "Firebase", and onNodeWithText fails when several nodes match,
        // so the first match is clicked.
        onAllNodesWithText("Firebase")[0].performClick()
        // substring = true matches this text inside a longer label.
        onNodeWithText("Sign in with the Google account that owns your Firebase projects", substring = true).assertExists()
        onNodeWithText("Languages").performClick()
        // Passes for one or more "Coming soon" nodes, however many the Languages page shows.
        assertTrue(onAllNodesWithText("Coming soon").fetchSemanticsNodes().isNotEmpty())
    }
}
