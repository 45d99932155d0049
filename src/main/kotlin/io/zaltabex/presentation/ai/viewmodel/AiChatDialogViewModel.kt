/*
 * Implements the chat's event handling on top of MviViewModel. A send appends the user's line to
 * the messages and the history, then, if there is an access token, launches runRequest as the
 * single cancellable generation job. runRequest builds a HandleAiToolRequest from the input and
 * projectOutline and reads the first emission of the use case. The code then records a service
 * error and stops, sends again after a tool error, or applies each returned tool call to the
 * shared project through ToolDispatcher. Loading and the AiAssistantUiState.Idle.isGenerating flag
 * are set together at the start and cleared together in the finally block or on stop.
 */
package io.zaltabex.presentation.ai.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.Res
import io.zaltabex.ai.openrouter.tools.ToolArgs
import io.zaltabex.ai.openrouter.tools.ToolExecutionStatus
import io.zaltabex.ai_failed_to_generate_response
import io.zaltabex.ai_login_needed
import io.zaltabex.data.serialization.yamlDefaultSerializer
import io.zaltabex.domain.Resource
import io.zaltabex.domain.ai.model.HandleAiToolRequest
import io.zaltabex.domain.ai.model.MessageModel
import io.zaltabex.domain.ai.model.MessageOwner
import io.zaltabex.domain.ai.model.MessageType
import io.zaltabex.domain.ai.model.ToolResponse
import io.zaltabex.domain.ai.usecases.AiChatDialogUseCases
import io.zaltabex.domain.ai.usecases.ToolDispatcher
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.domain.util.removeLineBreak
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.ai.viewmodel.AiChatDialogContract.Effect
import io.zaltabex.presentation.ai.viewmodel.AiChatDialogContract.Event
import io.zaltabex.presentation.ai.viewmodel.AiChatDialogContract.State
import io.zaltabex.presentation.mvi.MviViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.serialization.encodeToString
import org.jetbrains.compose.resources.getString
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * The editor's AI chat: each request goes to the LLM with the project's outline and the tools of
 * every editor; the tool calls of the answer run on [project] in place ([ToolDispatcher]) and the
 * project is saved. A request the service answers with an error is sent again (with that failure
 * in the tool history) up to [MAX_TRIES] times.
 */
class AiChatDialogViewModel(
    private val kmAuthUser: KMAuthUser?,
    private val project: Project,
) : MviViewModel<Event, State, Effect>(), KoinComponent {

    /**
     * Injected lazily with the user as a parameter, so the use cases are built on first use.
     */
    private val useCases: AiChatDialogUseCases by inject { parametersOf(kmAuthUser) }
    private val toolDispatcher: ToolDispatcher by inject()
    /**
     * The running request is held here so stopGeneration can cancel it.
     */
    private var generationJob: Job? = null

    /**
     * The state starts empty: no messages, no history, not loading.
     */
    override fun createInitialState(): State = State()

    /**
     * Up and Down become steps of -1 and +1 through the history.
     */
    override fun handleEvent(event: Event) {
        when (event) {
            is Event.OnSendGeneralRequest -> sendGeneralRequest(event.userInput)
            is Event.OnStopGeneration -> stopGeneration()
            is Event.NavigateToPreviousMessage -> navigateHistory(-1)
            is Event.NavigateToNextMessage -> navigateHistory(+1)
        }
    }

    /**
     * Messages are only ever appended, never replaced.
     */
    private fun addMessage(message: MessageModel) = setState { copy(messages = messages + message) }

    private fun sendGeneralRequest(userInput: String) {
        // Blank input, or a send while loading, returns without touching the state.
        if (userInput.isBlank() || currentState.isLoading) return
        // The user's line and history entry are recorded before the token check, so they appear
        // even when no one is signed in. The index is reset to -1, so the next Up starts from the
        // newest request.
        setState {
            copy(
                messages = messages + MessageModel(MessageOwner.User, userInput),
                messageHistory = messageHistory + userInput,
                currentHistoryIndex = -1,
            )
        }
        // Without a user or token, the request never starts.
        val token = kmAuthUser?.accessToken
        if (token == null) {
            // getString suspends, so the sign-in error is added from a coroutine. isLoading is
            // never set on this path.
            launch { addMessage(MessageModel(MessageOwner.Ai, getString(Res.string.ai_login_needed), isError = true)) }
            return
        }
        // The previous exception is cleared at the start of each request.
        setState { copy(isLoading = true, exception = null) }
        setGenerating(true)
        // The finally block also runs on cancellation, so loading and the generating flag are
        // cleared however the job ends.
        generationJob = launch {
            try {
                runRequest(token, userInput)
            } finally {
                setState { copy(isLoading = false) }
                setGenerating(false)
            }
        }
    }

    private suspend fun runRequest(token: String, userInput: String) {
        // Failed tool results build up across attempts. Each request gets a copy of those
        // collected so far.
        val previousToolArgs = mutableListOf<ToolArgs>()
        // This becomes true once any tool call succeeds, and it decides whether the project is
        // saved.
        var projectChanged = false
        // The attempts run 0, 1 and 2, and the number goes to the request as retryCount.
        for (attempt in 0 until MAX_TRIES) {
            // The outline is rebuilt on each attempt from the current project.
            val request = HandleAiToolRequest(
                kmAuthUser = token,
                promptString = removeLineBreak(userInput),
                projectContext = projectOutline(project),
                previousToolArgs = previousToolArgs.toList(),
                retryCount = attempt,
            )
            // Only the first emission of the use case's flow is used.
            when (val response = useCases.handleAiToolRequest(request).first()) {
                is Resource.Error -> {
                    addMessage(MessageModel(MessageOwner.Ai, getString(Res.string.ai_failed_to_generate_response), isError = true))
                    setState { copy(exception = response.exception) }
                    break
                }
                is Resource.Success -> when (val toolResponse = response.data) {
                    is ToolResponse.Error -> {
                        addMessage(MessageModel(MessageOwner.Ai, toolResponse.message, isError = true, messageType = MessageType.ToolCallError))
                        previousToolArgs.add(ToolArgs.FakeArgs().also {
                            it.status = ToolExecutionStatus.Error
                            it.result = toolResponse.message
                        })
                    }
                    is ToolResponse.Success -> {
                        // A success with no tool calls adds just the reply. Tool names come from
                        // the args' class names; a class named XArgs is shown as X.
                        val calls = toolResponse.response.tool_calls.orEmpty()
                        addMessage(
                            MessageModel(
                                owner = MessageOwner.Ai,
                                message = toolResponse.message,
                                messageType = if (calls.isEmpty()) MessageType.Regular else MessageType.ToolCall,
                                toolName = calls.takeIf { it.isNotEmpty() }?.joinToString(", ") {
                                    it.tool_args::class.simpleName.orEmpty().removeSuffix("Args")
                                },
                            )
                        )
                        // Calls run in order on the same project. Each call's status, and on
                        // failure its error text, is written back into its tool_args.
                        calls.forEach { call ->
                            val result = toolDispatcher.dispatchToolResponse(project, call.tool_args)
                            // A call counts as successful only when it returned no error messages.
                            // Its optional result text is shown as an ordinary message.
                            if (result.errorMessages.isEmpty()) {
                                call.tool_args.status = ToolExecutionStatus.Success
                                projectChanged = true
                                result.result?.let { addMessage(MessageModel(MessageOwner.Ai, it)) }
                            } else {
                                // Several errors from one call are joined into one message, one
                                // per line.
                                val errorMessage = result.errorMessages.joinToString("\n")
                                call.tool_args.status = ToolExecutionStatus.Error
                                call.tool_args.result = errorMessage
                                addMessage(MessageModel(MessageOwner.Ai, errorMessage, isError = true, messageType = MessageType.ToolCallError))
                            }
                        }
                        // Any successful reply ends the loop, even if some of its tool calls
                        // failed.
                        break
                    }
                }
            }
        }
        // The project is saved only if at least one call succeeded. A failed save leaves its
        // exception in the state.
        if (projectChanged) {
            val saved = useCases.updateProject(UpdateProjectRequest(project, true, "Asistente de IA")).first()
            if (saved is Resource.Error) setState { copy(exception = saved.exception) }
        }
        // This runs only when runRequest returns normally. stopGeneration sends the same effect
        // itself.
        setEffect { Effect.OnAiAssistantUiStateUpdated(AiAssistantUiState.Idle) }
    }

    /**
     * After the cancel, the job's finally block clears the same loading and generating values
     * again.
     */
    private fun stopGeneration() {
        generationJob?.cancel()
        generationJob = null
        setState { copy(isLoading = false) }
        setGenerating(false)
        setEffect { Effect.OnAiAssistantUiStateUpdated(AiAssistantUiState.Idle) }
    }

    /**
     * The flag lives on the Idle instance itself, so every reader of that instance sees the
     * change.
     */
    private fun setGenerating(generating: Boolean) {
        AiAssistantUiState.Idle.isGenerating.value = generating
    }

    /**
     * Moves through the requests sent before: [step] -1 goes to an older one (from none, to the
     * last), +1 to a newer one; past the newest the input is cleared (text null).
     */
    private fun navigateHistory(step: Int) {
        // Worked example with history [a, b, c] and index -1: Up goes to 2 (c), Up to 1 (b), and
        // Up at 0 stays at 0. Down from 1 goes to 2, Down from 2 goes to -1 with null text, and
        // Down at -1 returns without an effect.
        val history = currentState.messageHistory
        if (history.isEmpty()) return
        val index = currentState.currentHistoryIndex
        // Down with no entry selected returns without changing anything.
        val newIndex = when {
            step < 0 && index == -1 -> history.lastIndex
            step < 0 -> (index - 1).coerceAtLeast(0)
            index == -1 -> return
            index >= history.lastIndex -> -1
            else -> index + 1
        }
        // The effect carries the selected text, and the view puts it in the field.
        setState { copy(currentHistoryIndex = newIndex) }
        setEffect { Effect.OnHistoryNavigated(history.getOrNull(newIndex)) }
    }

    companion object {
        /**
         * This counts every request per send, the first included.
         */
        const val MAX_TRIES = 3

        /** What the LLM is told about [project]: its screens with their node trees, strings, states, data types and APIs. */
        fun projectOutline(project: Project): String {
            // The node is recursive. label is added only when not blank and children only when
            // there are any; type is the trait's class name without "Trait".
            fun node(node: ComposeNode): Map<String, Any> = buildMap {
                put("id", node.id)
                put("type", node.trait.value::class.simpleName.orEmpty().removeSuffix("Trait"))
                if (node.labelExposed.isNotBlank()) put("label", node.labelExposed)
                if (node.children.isNotEmpty()) put("children", node.children.map { node(it) })
            }
            // Screens carry their full node trees. The other parts list only keys, names or id and
            // name pairs.
            val outline: Map<String, Any> = mapOf(
                "screens" to project.screenHolder.screens.map {
                    mapOf("id" to it.id, "name" to it.name, "rootNode" to node(it.rootNode.value))
                },
                "stringResources" to project.stringResourceHolder.stringResources.map { it.key },
                "appStates" to project.appStateHolder.appStates.map { it.name },
                "dataTypes" to project.dataTypeHolder.dataTypes.map { mapOf("id" to it.id, "name" to it.className) },
                "apis" to project.apiHolder.apiDefinitions.map { mapOf("id" to it.id, "name" to it.name) },
            )
            // The outline is encoded as YAML with the shared default serializer.
            return yamlDefaultSerializer.encodeToString<Map<String, Any>>(outline)
        }
    }
}
