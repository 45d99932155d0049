/*
 * Runs the editor's chat dialog and the dashboard's new-project flow as Compose UI tests against
 * the local LLM service. setUp starts the test environment, moves the Main dispatcher onto the
 * Swing thread and starts the service. tearDown restores the dispatcher and then stops the
 * service. Each test wraps its content in WithOwner, which supplies a ViewModelStoreOwner and the
 * test user. It then types, clicks and waits with awaitText or waitUntil, and finally checks the
 * project in memory or in the repository.
 */
package io.zaltabex.ai

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.sun.net.httpserver.HttpServer
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.Res
import io.zaltabex.TestEnv
import io.zaltabex.ai.AiTestKit.texts
import io.zaltabex.ai_create_project_placeholder
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.platform.auth.ProvideKMAuthUser
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.ai.view.AiChatDialog
import io.zaltabex.presentation.dashboard.view.DashboardScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.swing.Swing
import org.jetbrains.compose.resources.getString
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

/** The AI screens: the editor's chat dialog, and the dashboard's new project with AI. */
@OptIn(ExperimentalTestApi::class)
class AiScreensTest {
    /**
     * The random part gives each test instance a distinct user id and email, so projects stored
     * under this user are not shared with other instances.
     */
    private val user = "eva-${UUID.randomUUID()}@example.com".let {
        KMAuthUser(id = "google:$it", accessToken = "token-eva", name = "Eva", email = it)
    }
    private var server: HttpServer? = null

    @BeforeTest
    fun setUp() {
        AiTestKit.start()
        // The view models run on the UI thread, as in the app: from another thread they would change the
        // prompts list in the middle of a composition.
        TestEnv.setMain(Dispatchers.Swing)
        server = AiTestKit.startLlmService()
    }

    @AfterTest
    fun tearDown() {
        TestEnv.restoreMain()
        AiTestKit.stop(server)
    }

    @Composable
    private fun WithOwner(content: @Composable () -> Unit) {
        // A ViewModelStoreOwner for the view models created inside content. ProvideKMAuthUser then
        // makes the same user that the repositories below are built with available to the screens.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        CompositionLocalProvider(LocalViewModelStoreOwner provides owner) { ProvideKMAuthUser(user, content) }
    }

    /**
     * Polls the semantics tree for up to 15 seconds until some node contains text as a substring;
     * the LLM reply and the tool result arrive asynchronously.
     */
    private fun ComposeUiTest.awaitText(text: String) =
        waitUntil(timeoutMillis = 15_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun chatDialogSendsTheRequestAndShowsTheToolResult() = runComposeUiTest {
        val project = runBlocking { ProjectRepositoryImpl(user).createProject("Chat", "com.example.chat") }
        // The dialog gets the project instance directly, so after the reply the test reads the new
        // screen from that same object without reloading.
        setContent { WithOwner { AiChatDialog(project, AiAssistantUiState.Idle, user, {}, {}) } }

        onNodeWithTag("ai_chat_input").performTextInput("Add a screen that says good morning")
        // The send button has no text of its own and is found by its content description.
        onNodeWithContentDescription("Enviar").performClick()
        // The tool result message names the screen GoodMorning, built from the request text, just
        // as the chat test gets HelloWorld from hello world.
        awaitText("Screen 'GoodMorning' added")

        assertEquals(listOf("Add a screen that says good morning"), project.screenHolder.screens.single { it.name == "GoodMorning" }.texts())
    }

    @Test
    fun newProjectWithAiListsPromptsThenCreatesTheProjectWithTheGeneratedScreens() = runComposeUiTest {
        // The description field is found by its localized placeholder text.
        val placeholder = runBlocking { getString(Res.string.ai_create_project_placeholder) }
        setContent { WithOwner { Column { DashboardScreen({}, {}, {}) } } }

        onNodeWithText("Nuevo proyecto").performClick()
        onNodeWithText("Nombre").performTextInput("Recetario")
        onNodeWithText(placeholder).performTextInput("A recipes app with favorites")
        // Enter confirms the valid form.
        onNode(hasText("A recipes app with favorites")).performKeyInput { pressKey(Key.Enter) }

        // Each button is awaited until it is enabled: Generar pantallas once the form is
        // confirmed, and Crear proyecto once the screens have been generated.
        waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText("Generar pantallas") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Generar pantallas").performClick()
        waitUntil(timeoutMillis = 15_000) { onAllNodes(hasText("Crear proyecto") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Crear proyecto").performClick()

        val repository = ProjectRepositoryImpl(user)
        // The created project can only be seen through the repository, so this loads every stored
        // project of the user until one is named Recetario.
        waitUntil(timeoutMillis = 15_000) {
            runBlocking { repository.loadProjectIdList() }.any { id ->
                runBlocking { repository.loadProject(id) }.name == "Recetario"
            }
        }
        val created = runBlocking { repository.loadProjectIdList().map { repository.loadProject(it) } }.single { it.name == "Recetario" }
        // The package name is com.example followed by the lowercased project name, and the screens
        // and data type come from the service's reply to the description.
        assertEquals(listOf("Recipes", "Favorites"), created.screenHolder.screens.map { it.name })
        assertEquals(listOf("Favorites"), created.dataTypeHolder.dataTypes.map { it.className })
        assertEquals("com.example.recetario", created.packageName)
    }
}
