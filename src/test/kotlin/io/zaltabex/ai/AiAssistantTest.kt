/*
 * Runs AiAssistantViewModel end to end against an HTTP server that AiTestKit starts before each
 * test and stops after. Each test sends events with setEvent, then polls currentState with await
 * until the expected state appears, because results arrive asynchronously. Two flows are covered:
 * a single screen from a request, which is discarded or added to a saved project, and project
 * creation, where prompts are listed, edited and then generated. The failure tests redirect the
 * service through the zaltabex.llm.url system property or use a user without a token.
 */
package io.zaltabex.ai

import com.sun.net.httpserver.HttpServer
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.Res
import io.zaltabex.ai.AiTestKit.await
import io.zaltabex.ai.AiTestKit.texts
import io.zaltabex.ai_failed_to_generate_response
import io.zaltabex.ai_login_needed
import io.zaltabex.ai_preparing_architecture
import io.zaltabex.domain.ai.model.GeneratedScreenPrompt
import io.zaltabex.domain.ai.model.MessageType
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.ai.AiAssistantUiState.ScreensCreationSuccess
import io.zaltabex.presentation.ai.viewmodel.AiAssistantContract.Event
import io.zaltabex.presentation.ai.viewmodel.AiAssistantViewModel
import io.zaltabex.presentation.ai.viewmodel.MAX_ARCHITECTURE_PASSES
import io.zaltabex.presentation.projecteditor.viewmodel.ProjectEditorContract
import io.zaltabex.presentation.projecteditor.viewmodel.ProjectEditorViewModel
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** The AI assistant: one screen from a request, and a new app's screens from its description. */
class AiAssistantTest {
    /**
     * Set in setUp and handed to AiTestKit.stop in tearDown.
     */
    private var server: HttpServer? = null

    @BeforeTest
    fun setUp() {
        AiTestKit.start()
        // A new server for each test; one test reads its port to build a failing URL on the same
        // host.
        server = AiTestKit.startLlmService()
    }

    @AfterTest
    fun tearDown() = AiTestKit.stop(server)

    /**
     * The cast throws if the state is not ScreensCreationSuccess, so call this only after awaiting
     * such a state.
     */
    private fun promptsOf(vm: AiAssistantViewModel) = (vm.currentState.uiState as ScreensCreationSuccess).screenPrompts

    /**
     * Passing projectCreationQuery starts prompt listing on its own; no event is sent.
     */
    private fun listPrompts(query: String): AiAssistantViewModel {
        val vm = AiAssistantViewModel(AiTestKit.user, projectCreationQuery = query)
        await { vm.currentState.uiState is ScreensCreationSuccess.ScreenPromptsCreated }
        return vm
    }

    /**
     * All three conditions must hold: the project exists, generation has stopped, and every prompt
     * has ended as generated or as an error.
     */
    private fun awaitGenerated(vm: AiAssistantViewModel) = await {
        val state = vm.currentState.uiState
        state is ScreensCreationSuccess.InitialProjectCreated && !state.isGenerating.value &&
            state.screenPrompts.none { it is GeneratedScreenPrompt.BeforeGeneration || it is GeneratedScreenPrompt.Generating }
    }

    @Test
    fun createScreenRequestGivesTheGeneratedScreen() {
        val vm = AiAssistantViewModel(AiTestKit.user)

        // The newline in the request shows up as a space in the screen's text, as the assertion
        // below checks.
        vm.setEvent(Event.OnSendCreateScreenRequest("A profile page\nwith the user name"))
        await { vm.currentState.uiState is AiAssistantUiState.Success.NewScreenCreated }

        val screen = (vm.currentState.uiState as AiAssistantUiState.Success.NewScreenCreated).screen
        assertEquals("ProfilePage", screen.name)
        assertEquals(listOf("A profile page with the user name"), screen.texts())
        assertFalse(vm.currentState.uiState.isGenerating.value)

        // Checked without await, so discarding resets the state to Idle at once.
        vm.setEvent(Event.OnDiscardResult)
        assertEquals(AiAssistantUiState.Idle, vm.currentState.uiState)
    }

    @Test
    fun aGeneratedScreenAddedFromTheEditorIsSavedWithTheProject() {
        val repository = ProjectRepositoryImpl(AiTestKit.user)
        val project = runBlocking { repository.createProject("Tienda", "com.example.tienda") }
        val editor = ProjectEditorViewModel(AiTestKit.user, project.id, AiTestKit.user.id)
        // Events are sent only after the editor has loaded the user's role.
        await { editor.currentState.currentUserRole != null }
        // Opening the dialog first lets the check below show that adding screens closes it.
        editor.setEvent(ProjectEditorContract.Event.OnToggleShowAiAssistantDialog)
        val vm = AiAssistantViewModel(AiTestKit.user)
        vm.setEvent(Event.OnSendCreateScreenRequest("A profile page"))
        await { vm.currentState.uiState is AiAssistantUiState.Success.NewScreenCreated }

        editor.setEvent(ProjectEditorContract.Event.OnAddScreensFromAi(listOf((vm.currentState.uiState as AiAssistantUiState.Success.NewScreenCreated).screen)))
        assertFalse(editor.currentState.showAiAssistantDialog)
        // Saving is asynchronous, so the project is reloaded on each poll until it holds the
        // initial Home screen followed by ProfilePage.
        await { runBlocking { repository.loadProject(project.id) }.screenHolder.screens.map { it.name } == listOf("Home", "ProfilePage") }
    }

    @Test
    fun projectCreationListsPromptsThenGeneratesTheScreens() {
        val vm = listPrompts("A recipes app with favorites and shopping")
        val prompts = promptsOf(vm)
        assertEquals(listOf("Recipes", "Favorites", "Shopping"), prompts.map { it.screenName })

        // Edits and deletes name the prompt by its id.
        vm.setEvent(Event.OnScreenTitleUpdated(prompts[0].id, "Mis recetas"))
        vm.setEvent(Event.OnScreenPromptUpdated(prompts[0].id, "Recipes list with photos"))
        // Deleting the third prompt leaves two.
        vm.setEvent(Event.OnScreenPromptDeleted(prompts[2].id))
        val edited = promptsOf(vm)
        assertEquals(2, edited.size)
        // Only the title changes; the generated screen names below stay Recipes and Favorites.
        assertEquals("Mis recetas", (edited[0] as GeneratedScreenPrompt.BeforeGeneration).title)
        assertEquals("Recipes list with photos", edited[0].prompt)

        vm.setEvent(Event.OnProceedToGenerateScreens)
        awaitGenerated(vm)

        val generated = promptsOf(vm).map { assertIs<GeneratedScreenPrompt.ScreenGenerated>(it) }
        // Generation keeps each prompt's id and order, and each screen takes its prompt's id.
        assertEquals(edited.map { it.id }, generated.map { it.id })
        assertEquals(edited.map { it.id }, generated.map { it.screen.id })
        assertEquals(listOf("Recipes", "Favorites"), generated.map { it.screen.name })
        // The edited prompt text reaches the generated screen.
        assertTrue(generated[0].screen.texts().single().contains("Recipes list with photos"))
        // The architecture pass ran its tool call on the project being made, and was complete at once.
        assertEquals(listOf("Favorites"), vm.initialProject.dataTypeHolder.dataTypes.map { it.className })
        val messages = vm.currentState.messages
        // getString is a suspend function, so it runs inside runBlocking.
        val preparing = runBlocking { getString(Res.string.ai_preparing_architecture) }
        assertTrue(messages.any { it.message == preparing })
        // Only one tool call ran, so a single architecture pass was enough.
        assertEquals(1, messages.count { it.messageType == MessageType.ToolCall })
    }

    @Test
    fun architectureRetriesStopAtTheLimitAndScreensStillEndInErrors() {
        val vm = listPrompts("A notes app")
        val port = server!!.address.port
        // Set after listing, so only generation uses this path on the running server, where the
        // architecture calls end in errors.
        System.setProperty("zaltabex.llm.url", "http://127.0.0.1:$port/nowhere")

        vm.setEvent(Event.OnProceedToGenerateScreens)
        awaitGenerated(vm)

        val errors = vm.currentState.messages.filter { it.messageType == MessageType.ToolCallError }
        // One ToolCallError per pass, so the count equals the pass limit.
        assertEquals(MAX_ARCHITECTURE_PASSES, errors.size)
        // Even after the passes fail, every prompt ends as an error and none is left pending.
        assertTrue(promptsOf(vm).all { it is GeneratedScreenPrompt.Error })
    }

    @Test
    fun withoutAnAccessTokenProjectCreationAsksToSignIn() {
        val vm = AiAssistantViewModel(AiTestKit.userWithoutToken, projectCreationQuery = "A notes app")
        val loginNeeded = runBlocking { getString(Res.string.ai_login_needed) }
        // The sign-in message appears with no event sent.
        await { vm.currentState.messages.any { it.message == loginNeeded } }
        assertEquals(AiAssistantUiState.Idle, vm.currentState.uiState)
    }

    @Test
    fun unreachableServiceEndsTheScreenRequestInAnError() {
        // Set before the view model is built, on a loopback port the test expects nothing to
        // answer on.
        System.setProperty("zaltabex.llm.url", "http://127.0.0.1:1")
        val vm = AiAssistantViewModel(AiTestKit.user)

        vm.setEvent(Event.OnSendCreateScreenRequest("A profile page"))
        await { vm.currentState.uiState is AiAssistantUiState.Error }

        val failed = runBlocking { getString(Res.string.ai_failed_to_generate_response) }
        // The error state carries the localized failure string.
        assertEquals(AiAssistantUiState.Error(failed), vm.currentState.uiState)
        // The generating flag is cleared once the error is reached.
        assertFalse(vm.currentState.uiState.isGenerating.value)
    }
}
