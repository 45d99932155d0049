/*
 * Drives the app state editor's Compose content off-screen. It adds an Int state named counter,
 * sets its default, renames it, then deletes it through the confirm dialog. After each step the
 * test checks both the shown nodes and the project's appStateHolder, which the view model changes
 * in place. Nodes are found by test tags, many of which carry the state's name, so a rename
 * changes the tag to look up.
 */
package io.zaltabex.presentation.appstate

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.state.AppState
import io.zaltabex.presentation.appstate.view.AppStateEditorContent
import io.zaltabex.presentation.appstate.viewmodel.AppStateEditorViewModel
import kotlinx.coroutines.runBlocking
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The app state editor's screen on its view model, drawn off-screen. */
@OptIn(ExperimentalTestApi::class)
class AppStateEditorScreenTest {
    private val user = KMAuthUser(id = "google:ivo@example.com")

    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun addRenameAndDeleteAStateFromTheScreen() = runComposeUiTest {
        val project = runBlocking { ProjectRepositoryImpl(user).createProject("Screen", "com.example.screen") }
        val vm = AppStateEditorViewModel(user, project)
        setContent {
            MaterialTheme {
                val state by vm.state.collectAsState()
                // A count raised after every event and handed to the content, so the content gets
                // a new value each time an event is sent.
                var edits by remember { mutableStateOf(0) }
                AppStateEditorContent(project, state, edits) {
                    vm.setEvent(it)
                    edits++
                }
            }
        }

        onNodeWithTag("add-appstate").performClick()
        onNodeWithTag("appstate-name-input").performTextInput("counter")
        onNodeWithTag("appstate-kind").performClick()
        onNodeWithTag("appstate-kind-option:Int").performClick()
        // Enter in the name field commits the new state with the typed name and the kind chosen
        // from the menu.
        onNodeWithTag("appstate-name-input").performKeyInput { pressKey(Key.Enter) }
        onNodeWithTag("appstate:counter").assertIsDisplayed()
        assertEquals(listOf("counter"), project.appStateHolder.appStates.map { it.name })
        assertTrue(project.appStateHolder.appStates.single() is AppState.IntAppState)

        onNodeWithTag("appstate-default:counter").performTextReplacement("5")
        // Each field takes its edit only on Enter; the rename moves the row's tags from counter to
        // total.
        onNodeWithTag("appstate-default:counter").performKeyInput { pressKey(Key.Enter) }
        onNodeWithTag("appstate-name:counter").performTextReplacement("total")
        onNodeWithTag("appstate-name:counter").performKeyInput { pressKey(Key.Enter) }
        onNodeWithTag("appstate:total").assertIsDisplayed()
        // The state keeps its id while its name and default change in place.
        assertEquals(AppState.IntAppState(project.appStateHolder.appStates[0].id, "total", 5), project.appStateHolder.appStates.single())

        onNodeWithTag("appstate-delete:total").performClick()
        onNodeWithTag("confirm-delete").performClick()
        // Waits for the confirm click to be handled before the project is read.
        waitForIdle()
        assertTrue(project.appStateHolder.appStates.isEmpty())
    }
}
