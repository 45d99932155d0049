/*
 * Drives an AI chat that builds UI screens. It keeps a message list and a uiState, and it takes UI
 * events through handleEvent. While uiState is ScreenPromptsCreated, the list of generated screen
 * prompts can be renamed, rewritten or trimmed in place, and rendering errors replace prompts in
 * either creation state. A send request runs in a coroutine with these steps: check for an access
 * token, flag generation, append the user message, then call the create-screen use case
 * repeatedly. Each failed parse feeds its error and its faulty output into the next try. Project
 * creation and screen generation run as blocks handed to launch, and tool responses go to the
 * injected ToolDispatcher.
 */
package io.zaltabex.presentation.ai.viewmodel

import androidx.compose.runtime.toMutableStateList
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.Res
import io.zaltabex.ai.openrouter.tools.ToolArgs
import io.zaltabex.ai_failed_to_generate_response
import io.zaltabex.ai_failed_to_generate_response_timeout
import io.zaltabex.ai_login_needed
import io.zaltabex.data.serialization.encodeToString
import io.zaltabex.domain.Resource
import io.zaltabex.domain.ai.model.CreateAiScreenRequest
import io.zaltabex.domain.ai.model.CreateScreenResponse
import io.zaltabex.domain.ai.model.GeneratedScreenPrompt
import io.zaltabex.domain.ai.model.MessageModel
import io.zaltabex.domain.ai.model.MessageOwner
import io.zaltabex.domain.ai.usecases.AiAssistantUseCases
import io.zaltabex.domain.ai.usecases.ToolDispatcher
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.util.removeLineBreak
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.ai.viewmodel.AiAssistantContract.Event
import io.zaltabex.presentation.ai.viewmodel.AiAssistantContract.State
import io.zaltabex.presentation.mvi.MviViewModel
import io.zaltabex.presentation.view.common.EventResult
import kotlin.time.Clock
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.first
import org.jetbrains.compose.resources.getString
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A non-blank projectCreationQuery starts project creation as soon as the view model is built, and
 * a non-null initialMessage is seeded as the first AI message. With kmAuthUser null, every send
 * request ends in a login-needed message.
 */
internal class AiAssistantViewModel(
    internal val kmAuthUser: KMAuthUser? = null,
    projectCreationQuery: String = "",
    initialMessage: String? = null
) : MviViewModel<AiAssistantContract.Event, AiAssistantContract.State, AiAssistantContract.Effect>(),
    KoinComponent {

    /**
     * Both dependencies are resolved lazily from Koin on first access, not at construction.
     */
    internal val useCases: AiAssistantUseCases by inject()
    private val toolDispatcher: ToolDispatcher by inject()
    internal var initialProject: Project = Project()

    init {
        // A blank or whitespace-only query starts nothing.
        if (projectCreationQuery.isNotBlank())
            launch(initialProjectCreationBlock(projectCreationQuery))
        // Only null is skipped, so an empty string still adds an empty AI message.
        if (initialMessage != null) {
            setState {
                copy(
                    messages = messages + MessageModel(
                        owner = MessageOwner.Ai,
                        message = initialMessage,
                        timestamp = Clock.System.now()
                    )
                )
            }
        }
    }

    override fun createInitialState(): State = State()

    /**
     * Each event maps to one handler. OnDiscardResult resets uiState to Idle and leaves the
     * message history untouched.
     */
    override fun handleEvent(event: Event) {
        when (event) {
            is Event.OnDiscardResult -> setState { copy(uiState = AiAssistantUiState.Idle) }
            is Event.OnScreenPromptDeleted -> deleteScreenPrompt(event.id)
            is Event.OnScreenPromptUpdated -> updateScreenPrompt(event.id, event.newPrompt)
            is Event.OnScreenTitleUpdated -> updateScreenTitle(event.id, event.newTitle)
            is Event.OnProceedToGenerateScreens -> proceedToGenerateScreens()
            is Event.OnSendCreateScreenRequest -> sendCreateScreenRequest(event.userInput)
            is Event.OnRenderedErrorDetected -> handleRenderedError(event.errorPrompt)
        }
    }

    /**
     * Passes straight through to the injected dispatcher and returns its result unchanged.
     */
    internal suspend fun dispatchToolResponse(
        project: Project,
        toolArgs: ToolArgs
    ): EventResult =
        toolDispatcher.dispatchToolResponse(project, toolArgs)

    private fun updateScreenTitle(
        id: String,
        newTitle: String
    ) {
        val currentState = currentState.uiState
        // Outside the prompts-created state the edit is silently dropped.
        if (currentState !is AiAssistantUiState.ScreensCreationSuccess.ScreenPromptsCreated) return

        // Only prompts still before generation can be renamed. The id is matched against the
        // prompt id, as delete does.
        val updatedPrompts = currentState.screenPrompts.map { prompt ->
            if (prompt is GeneratedScreenPrompt.BeforeGeneration && prompt.id == id) {
                prompt.copy(title = newTitle)
            } else {
                prompt
            }
        }

        // The mapped list is copied into a new snapshot state list rather than mutating the old
        // one.
        setState {
            copy(
                uiState = currentState.copy(
                    screenPrompts = updatedPrompts.toMutableStateList()
                )
            )
        }
    }

    /**
     * Unlike the title and text edits, this removes every prompt with the id, whatever its kind.
     * For example, ids a, b, a with id a leave only b. Outside ScreenPromptsCreated nothing
     * happens.
     */
    private fun deleteScreenPrompt(id: String) {
        val currentState = currentState.uiState
        if (currentState !is AiAssistantUiState.ScreensCreationSuccess.ScreenPromptsCreated) return

        setState {
            copy(
                uiState = currentState.copy(
                    screenPrompts = currentState.screenPrompts.filter {
                        it.id != id
                    }.toMutableStateList()
                )
            )
        }
    }

    private fun updateScreenPrompt(
        id: String,
        newPrompt: String
    ) {
        val currentState = currentState.uiState
        if (currentState !is AiAssistantUiState.ScreensCreationSuccess.ScreenPromptsCreated) return

        // The same rule as for the title: only BeforeGeneration prompts whose id equals the id get
        // the new text.
        val updatedPrompts = currentState.screenPrompts.map { prompt ->
            if (prompt is GeneratedScreenPrompt.BeforeGeneration && prompt.id == id) {
                prompt.copy(prompt = newPrompt)
            } else {
                prompt
            }
        }

        setState {
            copy(
                uiState = currentState.copy(
                    screenPrompts = updatedPrompts.toMutableStateList()
                )
            )
        }
    }

    /**
     * No state check is made here, so the block runs whatever uiState currently is.
     */
    private fun proceedToGenerateScreens() {
        launch(
            proceedToGenerateScreensBlock(
                viewModel = this
            )
        )
    }

    private fun handleRenderedError(errorPrompt: GeneratedScreenPrompt.Error) {
        // Rendered screens exist once generation has started, so both states of the creation
        // flow take the error.
        val currentUiState = currentState.uiState
        if (currentUiState !is AiAssistantUiState.ScreensCreationSuccess) return

        val updatedPrompts = currentUiState.screenPrompts.toMutableList()
        // Only the first prompt with a matching id is replaced. With an unknown id, the list is
        // unchanged but the state is still set with a fresh copy.
        val errorIndex = updatedPrompts.indexOfFirst { it.id == errorPrompt.id }
        if (errorIndex != -1) updatedPrompts[errorIndex] = errorPrompt

        // The when has no else branch, so it compiles only because these two subtypes cover
        // ScreensCreationSuccess.
        setState {
            copy(
                uiState = when (currentUiState) {
                    is AiAssistantUiState.ScreensCreationSuccess.ScreenPromptsCreated ->
                        currentUiState.copy(screenPrompts = updatedPrompts.toMutableStateList())
                    is AiAssistantUiState.ScreensCreationSuccess.InitialProjectCreated ->
                        currentUiState.copy(screenPrompts = updatedPrompts.toMutableStateList())
                }
            )
        }
    }

    private fun sendCreateScreenRequest(
        userInput: String
    ) {
        launch {
            // If the last result was a new screen, that screen is serialized and prefixed, with a
            // trailing space, to the prompt, so the request carries the current screen. Any other
            // state sends the input alone.
            val currentScreenContext = when (val s = currentState.uiState) {
                is AiAssistantUiState.Success.NewScreenCreated -> encodeToString(Screen.serializer(), s.screen) + " "
                else -> ""
            }

            val token = kmAuthUser?.accessToken
            // Without a token, the error message is added, no user message is recorded and
            // isGenerating is never set.
            if (token == null) {
                val loginNeededMsg = getString(Res.string.ai_login_needed)
                setState {
                    copy(
                        messages = messages + MessageModel(
                            owner = MessageOwner.Ai,
                            message = loginNeededMsg,
                            isError = true,
                            timestamp = Clock.System.now()
                        )
                    )
                }
                return@launch
            }

            // Set generating state to true
            currentState.uiState.isGenerating.value = true

            // The user message is appended before any call, so it stays in the history even if
            // every try fails.
            setState {
                copy(
                    messages = messages + MessageModel(
                        owner = MessageOwner.User,
                        message = userInput,
                        timestamp = Clock.System.now()
                    )
                )
            }
            try {
                var retries = 0
                // The first try sends context plus the input with line breaks removed. retries
                // counts failed tries and is passed along as retryCount.
                var retryPrompt = currentScreenContext + removeLineBreak(userInput)
                do {
                    val screenResponse: CreateScreenResponse
                    // Only the first value the flow emits is used. A Resource.Error throws its
                    // exception into the catch branches below, ending all retries.
                    useCases.createScreen(
                        CreateAiScreenRequest(
                            kmAuthUser = token,
                            promptString = retryPrompt,
                            retryCount = retries
                        )
                    ).first().also {
                        when (it) {
                            is Resource.Error -> throw it.exception
                            is Resource.Success -> screenResponse = it.data
                        }
                    }
                    // BeforeRequest adds nothing and, not being an Error, ends the loop.
                    when (screenResponse) {
                        is CreateScreenResponse.BeforeRequest -> Unit
                        is CreateScreenResponse.Error -> {
                            setState {
                                copy(
                                    messages = messages + MessageModel(
                                        owner = MessageOwner.Ai,
                                        message = screenResponse.errorMessage,
                                        isError = true,
                                        timestamp = Clock.System.now()
                                    )
                                )
                            }
                            // The next prompt replaces the whole previous one, including screen
                            // context and user input, with the error message and the YAML that
                            // failed to parse.
                            retries++
                            retryPrompt =
                                screenResponse.errorMessage + ". Fix the yaml parse error. Previously generated Yaml: ${screenResponse.errorContent}"
                        }

                        is CreateScreenResponse.Success -> setState {
                            copy(
                                uiState = AiAssistantUiState.Success.NewScreenCreated(
                                    screenResponse.screen
                                ),
                                messages = messages + MessageModel(
                                    owner = MessageOwner.Ai,
                                    message = screenResponse.message,
                                    timestamp = Clock.System.now()
                                )
                            )
                        }
                    }

                } while (
                    screenResponse is CreateScreenResponse.Error &&
                    retries < MAX_RETRY_COUNT
                )
                // The flag is set on whichever uiState is current now, which after a success is
                // the new NewScreenCreated. If every try failed, uiState is left as it was and
                // only the error messages show.
                currentState.uiState.isGenerating.value = false
            } catch (e: TimeoutCancellationException) {
                // This branch must come before the general one, because
                // TimeoutCancellationException is itself an Exception and would otherwise fall
                // into it.
                currentState.uiState.isGenerating.value = false
                val message = getString(Res.string.ai_failed_to_generate_response_timeout)
                setState {
                    copy(
                        uiState = AiAssistantUiState.Error(
                            message
                        ),
                        messages = messages + MessageModel(
                            owner = MessageOwner.Ai,
                            message = message,
                            isError = true,
                            timestamp = Clock.System.now()
                        ),
                    )
                }
            } catch (e: Exception) {
                // Any other failure, including an exception rethrown from Resource.Error, ends
                // generation. The generic message then appears both as an Error uiState and as an
                // error entry in the chat.
                currentState.uiState.isGenerating.value = false
                val message = getString(Res.string.ai_failed_to_generate_response)
                setState {
                    copy(
                        uiState = AiAssistantUiState.Error(
                            message
                        ),
                        messages = messages + MessageModel(
                            owner = MessageOwner.Ai,
                            message = message,
                            isError = true,
                            timestamp = Clock.System.now()
                        ),
                    )
                }
            }
        }
    }

    companion object {
        private const val MAX_CONCURRENT_LLM_CALLS = 3
        /**
         * Caps the create-screen calls per send request, counting the first. With 3, errors at
         * retries 0, 1 and 2 raise it to 3 and the loop stops after the third call.
         */
        private const val MAX_RETRY_COUNT = 3
    }
}
