/*
 * Renders the string editor's content on its view model off-screen and drives it with clicks,
 * typing and mouse drags. Each test creates a project for one user, builds the view model on that
 * same project object, and composes StringResourceEditorContent with the collected state and
 * setEvent as its handler. Because of this, assertions read the project object directly once
 * waitForIdle returns. One test adds a string through the add dialog and widens the key column by
 * dragging its divider. The other adds a locale through the locales dialog and makes it the
 * default from its column menu.
 */
package io.zaltabex.presentation.stringeditor

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.presentation.stringeditor.view.StringResourceEditorContent
import io.zaltabex.presentation.stringeditor.viewmodel.StringResourceEditorViewModel
import kotlinx.coroutines.runBlocking
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/** The string editor's screen on its view model, drawn off-screen. */
@OptIn(ExperimentalTestApi::class)
class StringResourceEditorScreenTest {
    /**
     * One user for both tests; each test still creates its own project under it.
     */
    private val user = KMAuthUser(id = "google:ines@example.com", accessToken = "token-ines")

    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun addDialogAddsARowAndDraggingADividerResizesItsColumn() = runComposeUiTest {
        // The view model edits this same object, so the project's holders reflect every applied
        // event.
        val project = runBlocking { ProjectRepositoryImpl(user).createProject("Screen", "com.example.screen") }
        val vm = StringResourceEditorViewModel(user, project)
        setContent {
            MaterialTheme {
                // Collecting state recomposes the content whenever the view model emits a new
                // state.
                val state by vm.state.collectAsState()
                StringResourceEditorContent(project, state, canTranslate = true, onEvent = vm::setEvent)
            }
        }

        onNodeWithTag("add-string").performClick()
        onNodeWithTag("new-key").performTextInput("greeting")
        onNodeWithTag("new-value").performTextInput("Hello")
        onNodeWithTag("confirm-add").performClick()
        // Lets the confirm event be applied and recomposed before the project's values are read.
        waitForIdle()
        // The value lands under EN, the default locale of a new project, and it is the only
        // string.
        assertEquals(mapOf(ResourceLocale.EN to "Hello"), project.stringResourceHolder.stringResources.single().values)

        // Width of the greeting row's key cell, right minus left, in root coordinates.
        val before = onNodeWithTag("key:greeting").getBoundsInRoot().let { it.right - it.left }
        // Presses at the divider's centre and drags it 80 px to the right in two 40 px steps
        // before releasing.
        onNodeWithTag("divider:key").performMouseInput {
            moveTo(center)
            press()
            moveBy(Offset(40f, 0f))
            moveBy(Offset(40f, 0f))
            release()
        }
        waitForIdle()
        val after = onNodeWithTag("key:greeting").getBoundsInRoot().let { it.right - it.left }
        // The message carries both widths, so a failure shows how the column changed.
        assertTrue(after > before, "key column $before -> $after")
    }

    @Test
    fun localesDialogAddsAColumnWhoseMenuMakesItTheDefault() = runComposeUiTest {
        val project = runBlocking { ProjectRepositoryImpl(user).createProject("Locales", "com.example.locales") }
        val vm = StringResourceEditorViewModel(user, project)
        setContent {
            MaterialTheme {
                val state by vm.state.collectAsState()
                StringResourceEditorContent(project, state, canTranslate = true, onEvent = vm::setEvent)
            }
        }
        // A new project already shows an English column.
        onNodeWithText("English (en)").assertIsDisplayed()

        onNodeWithText("Edit supported locales").performClick()
        // Typing "span" filters the locale list so that the "Spanish" entry is on screen to click.
        onNodeWithTag("locale-search").performTextInput("span")
        onNodeWithText("Spanish").performClick()
        onNodeWithText("Apply").performClick()
        waitForIdle()
        // EN stays first and ES is appended after it.
        assertEquals(listOf(ResourceLocale.EN, ResourceLocale.ES), project.stringResourceHolder.supportedLocales.toList())
        onNodeWithText("Spanish (es)").assertIsDisplayed()

        // The column menu's tag uses the locale code, here "es".
        onNodeWithTag("locale-menu:es").performClick()
        onNodeWithText("Set as default").performClick()
        waitForIdle()
        assertEquals(ResourceLocale.ES, project.stringResourceHolder.defaultLocale.value)
    }
}
