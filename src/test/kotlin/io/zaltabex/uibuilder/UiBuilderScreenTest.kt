/*
 * Drives the UI builder screen through the Compose test harness for a fresh user's new project. A
 * click on the palette's Button entry must add exactly one node to the current screen, shown by
 * tag on both the canvas and the node tree. A click on Undo must then remove it from the canvas
 * and from the model.
 */
package io.zaltabex.uibuilder

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.platform.auth.ProvideKMAuthUser
import io.zaltabex.presentation.uibuilder.view.UiBuilderScreen
import kotlinx.coroutines.runBlocking
import java.util.UUID
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class UiBuilderScreenTest {
    /**
     * The random UUID gives each test instance its own user id. Projects are stored per user id,
     * so runs do not see each other's projects.
     */
    private val user = "uli-${UUID.randomUUID()}@example.com".let { KMAuthUser(id = "google:$it", name = "Uli", email = it) }

    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun aPaletteClickAddsTheComponentToTheCanvasAndTheTree() = runComposeUiTest {
        val project = runBlocking { ProjectRepositoryImpl(user).createProject("Tienda", "com.example.tienda") }
        // The composition gets its own ViewModelStoreOwner, so any view model the screen obtains
        // lives in this new store and belongs only to this test.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                ProvideKMAuthUser(user) { UiBuilderScreen(project) }
            }
        }

        onNodeWithTag("Palette/Button").performClick()
        // The node is read from the model rather than the UI. single() checks that the click added
        // exactly one child to the empty root, and its id builds the canvas and tree tags checked
        // next.
        val button = project.screenHolder.currentEditable().rootNode.value.children.single()
        onNodeWithTag("Canvas/${button.id}").assertExists()
        onNodeWithTag("NodeTree/${button.id}").assertExists()
        // waitUntil polls until at least two nodes show the text "Button", instead of checking
        // only once right after the click.
        waitUntil { onAllNodesWithText("Button").fetchSemanticsNodes().size >= 2 }

        // Undo must take the node out of both the rendered canvas and the project's current
        // screen.
        onNodeWithTag("UiBuilder/Undo").performClick()
        onNodeWithTag("Canvas/${button.id}").assertDoesNotExist()
        assertEquals(0, project.screenHolder.currentEditable().rootNode.value.children.size)
    }
}
