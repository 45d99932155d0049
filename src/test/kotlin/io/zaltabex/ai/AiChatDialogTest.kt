/*
 * Drives AiChatDialogViewModel through its events against a project stored by the repository and
 * the local LLM service that AiTestKit starts. Each test creates a fresh project in setUp and may
 * start the service, whose port AiTestKit writes into the zaltabex.llm.url system property. It
 * then sends requests through send and checks three things: the view model's state messages, the
 * in-memory project the view model edits, and what the repository has persisted. tearDown stops
 * whatever server the test stored in server and clears that property, so a test that starts the
 * service must assign it there. Saving runs asynchronously, so awaitSaved polls the repository
 * instead of reading storage once.
 */
package io.zaltabex.ai

import com.sun.net.httpserver.HttpServer
import io.zaltabex.Res
import io.zaltabex.ai.AiTestKit.await
import io.zaltabex.ai.AiTestKit.texts
import io.zaltabex.ai_failed_to_generate_response
import io.zaltabex.ai_login_needed
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.ai.model.MessageOwner
import io.zaltabex.domain.ai.model.MessageType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.presentation.ai.viewmodel.AiChatDialogContract.Effect
import io.zaltabex.presentation.ai.viewmodel.AiChatDialogContract.Event
import io.zaltabex.presentation.ai.viewmodel.AiChatDialogViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.jetbrains.compose.resources.getString
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** The editor's AI chat (Ctrl/Cmd+K): requests to the stand-in LLM whose tool calls edit the project. */
class AiChatDialogTest {
    /**
     * Lazy, so the repository is built only when setUp first reaches createProject, which is after
     * AiTestKit.start has run.
     */
    private val repository by lazy { ProjectRepositoryImpl(AiTestKit.user) }
    private lateinit var project: Project
    /**
     * Set only by tests that start the LLM service; when it stays null, tearDown just clears the
     * URL property.
     */
    private var server: HttpServer? = null

    @BeforeTest
    fun setUp() {
        AiTestKit.start()
        project = runBlocking { repository.createProject("Chat", "com.example.chat") }
    }

    @AfterTest
    fun tearDown() = AiTestKit.stop(server)

    /**
     * Reloads the project every 20 ms until check accepts it, and throws a timeout exception after
     * 10 seconds. It reads the repository rather than project, because the view model edits the
     * in-memory project before the saved copy catches up.
     */
    private fun awaitSaved(check: (Project) -> Boolean): Project = runBlocking {
        withTimeout(10_000) {
            var saved = repository.loadProject(project.id)
            while (!check(saved)) {
                delay(20)
                saved = repository.loadProject(project.id)
            }
            saved
        }
    }

    /**
     * Sends a request and blocks until isLoading is false again. This relies on the view model
     * having set isLoading before await first checks; otherwise await returns at once.
     */
    private fun send(vm: AiChatDialogViewModel, text: String) {
        vm.setEvent(Event.OnSendGeneralRequest(text))
        await { !vm.state.value.isLoading }
    }

    @Test
    fun chatRequestAddsAGeneratedScreenToTheProjectAndSavesIt() {
        server = AiTestKit.startLlmService()
        val vm = AiChatDialogViewModel(AiTestKit.user, project)

        send(vm, "Add a screen that says hello world")

        // The view model edits the same Project instance it was given, so the new screen is
        // visible here without reloading; single also fails if the name appears twice.
        val added = project.screenHolder.screens.single { it.name == "HelloWorld" }
        assertEquals(listOf("Add a screen that says hello world"), added.texts())
        val messages = vm.state.value.messages
        assertEquals(MessageOwner.User, messages.first().owner)
        // The first message is the user's own request, and the tool the service chose is recorded
        // as a ToolCall message naming AddScreen.
        assertEquals("AddScreen", messages.first { it.messageType == MessageType.ToolCall }.toolName)
        assertTrue(messages.none { it.isError })
        // Comparing ids shows that the saved screen is the one added in memory, not a second
        // generated copy.
        val saved = awaitSaved { p -> p.screenHolder.screens.any { it.name == "HelloWorld" } }
        assertEquals(added.id, saved.screenHolder.screens.single { it.name == "HelloWorld" }.id)
        // The first effect the test collects after the request is OnAiAssistantUiStateUpdated.
        assertIs<Effect.OnAiAssistantUiStateUpdated>(runBlocking { vm.effect.first() })
    }

    @Test
    fun chatRequestRunsTheToolItNamesOnTheProject() {
        server = AiTestKit.startLlmService()
        val vm = AiChatDialogViewModel(AiTestKit.user, project)

        send(vm, "Add a string resource welcome message")
        // send waits for each request to finish, so the second request starts only after the first
        // tool call has run.
        send(vm, "Add a data type for the recipes")

        val resource = project.stringResourceHolder.stringResources.single()
        assertEquals("welcome_message", resource.key)
        assertEquals("Add a string resource welcome message", resource.values[ResourceLocale.EN])
        assertEquals(listOf("Recipes"), project.dataTypeHolder.dataTypes.map { it.className })
        // The wait ends only once storage holds exactly one data type and one string resource.
        awaitSaved { it.dataTypeHolder.dataTypes.size == 1 && it.stringResourceHolder.stringResources.size == 1 }

        // The same key again is refused by the string editor's rules, and the chat says so.
        send(vm, "Add a string resource welcome message")
        assertEquals(1, project.stringResourceHolder.stringResources.size)
        // The refused call is the last message and is typed ToolCallError, while the resource
        // count stays at 1.
        assertEquals(MessageType.ToolCallError, vm.state.value.messages.last().messageType)
    }

    @Test
    fun historyNavigationGoesThroughTheRequestsSent() {
        server = AiTestKit.startLlmService()
        // The user has no access token, so, as the next test shows, these requests never reach the
        // service and only fill the request history.
        val vm = AiChatDialogViewModel(AiTestKit.userWithoutToken, project)
        vm.setEvent(Event.OnSendGeneralRequest("first"))
        vm.setEvent(Event.OnSendGeneralRequest("second"))

        val texts = mutableListOf<String?>()
        runBlocking {
            // Each navigation event emits OnHistoryNavigated, and the type filter skips any other
            // effects. Stepping back twice gives second, then first; stepping forward gives
            // second, and one more step past the newest request gives null.
            vm.setEvent(Event.NavigateToPreviousMessage)
            texts += (vm.effect.first { it is Effect.OnHistoryNavigated } as Effect.OnHistoryNavigated).text
            vm.setEvent(Event.NavigateToPreviousMessage)
            texts += (vm.effect.first { it is Effect.OnHistoryNavigated } as Effect.OnHistoryNavigated).text
            vm.setEvent(Event.NavigateToNextMessage)
            texts += (vm.effect.first { it is Effect.OnHistoryNavigated } as Effect.OnHistoryNavigated).text
            vm.setEvent(Event.NavigateToNextMessage)
            texts += (vm.effect.first { it is Effect.OnHistoryNavigated } as Effect.OnHistoryNavigated).text
        }
        assertEquals(listOf("second", "first", "second", null), texts)
    }

    @Test
    fun withoutAnAccessTokenTheChatAsksToSignInAndSendsNothing() {
        server = AiTestKit.startLlmService()
        val vm = AiChatDialogViewModel(AiTestKit.userWithoutToken, project)
        val screensBefore = project.screenHolder.screens.size

        vm.setEvent(Event.OnSendGeneralRequest("Add a screen that says hello"))
        // getString resolves the localized text, so the check does not depend on which locale the
        // resources use.
        val loginNeeded = runBlocking { getString(Res.string.ai_login_needed) }
        // Waits for the sign-in message itself to appear in the chat.
        await { vm.state.value.messages.any { it.message == loginNeeded } }

        assertTrue(vm.state.value.messages.last().isError)
        // An unchanged screen count shows that no tool call ran.
        assertEquals(screensBefore, project.screenHolder.screens.size)
    }

    @Test
    fun unreachableServiceEndsTheRequestWithAFailureMessage() {
        // No server is started here. The property points at a local URL the test expects to be
        // unreachable, and tearDown still clears it because server stays null.
        System.setProperty("zaltabex.llm.url", "http://127.0.0.1:1")
        val vm = AiChatDialogViewModel(AiTestKit.user, project)

        send(vm, "Add a screen that says hello")

        val failed = runBlocking { getString(Res.string.ai_failed_to_generate_response) }
        // The last message is the generic failure text, and it is marked as an error.
        assertEquals(failed, vm.state.value.messages.last().message)
        assertTrue(vm.state.value.messages.last().isError)
    }

    @Test
    fun serviceErrorsAreRetriedUpToTheLimit() {
        server = AiTestKit.startLlmService()
        // Overwrites the URL that startLlmService set with a path on the running service that
        // answers 404, so every attempt fails with an HTTP error.
        System.setProperty("zaltabex.llm.url", "http://127.0.0.1:${server!!.address.port}/nowhere")
        val vm = AiChatDialogViewModel(AiTestKit.user, project)

        send(vm, "Add a screen that says hello")

        val errors = vm.state.value.messages.filter { it.messageType == MessageType.ToolCallError }
        // Each failed attempt adds one ToolCallError message, so their count equals MAX_TRIES; if
        // MAX_TRIES were 3, the chat would hold exactly 3 such messages, each starting with HTTP
        // 404.
        assertEquals(AiChatDialogViewModel.MAX_TRIES, errors.size)
        assertTrue(errors.all { it.message.startsWith("HTTP 404") })
    }
}
