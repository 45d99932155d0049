/*
 * Renders AssetEditorScreen in a Compose UI test for a project holding one image and one icon. It
 * checks that the tabs show only their own kind and that deleting goes through a confirmation
 * dialog that can be cancelled. The screen runs inside a fresh ViewModelStoreOwner with no
 * signed-in user. The test then watches the project's assetHolder lists, which the confirmed
 * delete empties.
 */
package io.zaltabex.presentation.asset

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import io.zaltabex.TestEnv
import io.zaltabex.domain.model.project.Project
import io.zaltabex.platform.auth.ProvideKMAuthUser
import io.zaltabex.platform.cloud.storage.BlobIdWrapper
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.presentation.asset.view.AssetEditorScreen
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class AssetEditorScreenTest {
    @BeforeTest
    fun setUp() = TestEnv.start()

    /**
     * The second argument is the file name the screen's rows and delete buttons are matched on;
     * the object path ends in the same name.
     */
    private fun asset(name: String) = BlobInfoWrapper(BlobIdWrapper("", "p/assets/$name"), name)

    @Test
    fun tabsShowImagesOrIconsAndDeleteAsksFirst() = runComposeUiTest {
        val project = Project().apply {
            assetHolder.images.add(asset("hero.png"))
            assetHolder.icons.add(asset("star.xml"))
        }
        // A new store for this composition, so the screen's view model is created here for this
        // project.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        // Signed out: the delete only touches this device's copies.
        setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                ProvideKMAuthUser(null) { AssetEditorScreen(project) }
            }
        }

        // The images tab is the one shown first; the icon must not be drawn yet.
        onNodeWithText("hero.png").assertExists()
        onNodeWithText("star.xml").assertDoesNotExist()
        onNodeWithText("Icons").performClick()
        onNodeWithText("star.xml").assertExists()
        onNodeWithText("hero.png").assertDoesNotExist()

        onNodeWithContentDescription("Eliminar star.xml").performClick()
        onNodeWithText("¿Eliminar \"star.xml\" del proyecto?").assertExists()
        // Cancel closes the dialog and leaves the icon listed.
        onNodeWithText("Cancelar").performClick()
        onNodeWithText("star.xml").assertExists()

        onNodeWithContentDescription("Eliminar star.xml").performClick()
        onNodeWithText("Eliminar").performClick()
        // The removal finishes asynchronously, so the test polls the project's icon list for up to
        // 5 seconds before checking the UI.
        waitUntil(timeoutMillis = 5_000) { project.assetHolder.icons.isEmpty() }
        // Lets the screen recompose with the emptied list before the node checks.
        waitForIdle()
        onNodeWithText("star.xml").assertDoesNotExist()
        // The empty-tab text appears once the icon list is empty, and deleting the icon must not
        // have touched the images.
        onNodeWithText("Todavía no hay icons").assertExists()
        assertTrue(project.assetHolder.images.isNotEmpty())
    }
}
