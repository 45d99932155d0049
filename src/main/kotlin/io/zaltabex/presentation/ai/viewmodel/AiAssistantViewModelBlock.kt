/*
 * Builds the coroutine block that starts a new app: it shows the user's description, asks the use
 * cases for screen prompts and turns the returned tool calls into editable prompts, or records a
 * failure. Steps run in a fixed order: append the user message, set isGenerating, await the first
 * response, write either the prompts or the error, then clear isGenerating.
 * aiAssistantViewModelBlock has no body.
 */
package io.zaltabex.presentation.ai.viewmodel

import io.zaltabex.Res
import io.zaltabex.ai.openrouter.tools.ToolArgs
import io.zaltabex.ai_failed_to_generate_response
import io.zaltabex.ai_login_needed
import io.zaltabex.domain.Resource
import io.zaltabex.domain.ai.model.GeneratedScreenPrompt
import io.zaltabex.domain.ai.model.MessageModel
import io.zaltabex.domain.ai.model.MessageOwner
import io.zaltabex.domain.ai.model.ToolResponse
import io.zaltabex.domain.util.removeLineBreak
import io.zaltabex.presentation.ai.AiAssistantUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import org.jetbrains.compose.resources.getString
import java.util.UUID

/**
 * Has no body, so awaiting it returns at once and leaves the scope untouched.
 */
internal suspend fun CoroutineScope.aiAssistantViewModelBlock() {
}

/**
 * The start of a new app's creation: asks the LLM for the screens the app described by [query]
 * needs and lists them as editable prompts ([AiAssistantUiState.ScreensCreationSuccess.ScreenPromptsCreated]).
 * Without an access token only the login message is shown.
 */
internal fun AiAssistantViewModel.initialProjectCreationBlock(query: String): suspend CoroutineScope.() -> Unit = {
    val token = kmAuthUser?.accessToken
    if (token == null) {
        // Without a token no request is made and the query itself is not added to the messages.
        val loginNeeded = getString(Res.string.ai_login_needed)
        setState { copy(messages = messages + MessageModel(MessageOwner.Ai, loginNeeded, isError = true)) }
    } else {
        // The user message is appended before the request, so it is visible while generation runs.
        setState { copy(messages = messages + MessageModel(MessageOwner.User, query)) }
        currentState.uiState.isGenerating.value = true
        // Only the first emission of the flow is used; line breaks are removed from the text sent,
        // while the shown message keeps the original query.
        val response = useCases.createScreenPrompts(token to removeLineBreak(query)).first()
        // Null means prompts were published; any other branch yields text used for both the Error
        // state and an error message.
        val failure: String? = when (response) {
            is Resource.Error -> getString(Res.string.ai_failed_to_generate_response)
            is Resource.Success -> when (val toolResponse = response.data) {
                is ToolResponse.Error -> toolResponse.message
                is ToolResponse.Success -> {
                    // Example: tool calls carrying one CreateScreenPromptsArgs with three screens
                    // plus one call of another args type give three prompts, each with a new
                    // random id.
                    val prompts = toolResponse.response.tool_calls.orEmpty()
                        .map { it.tool_args }
                        .filterIsInstance<ToolArgs.CreateScreenPromptsArgs>()
                        .flatMap { it.screens }
                        .map {
                            GeneratedScreenPrompt.BeforeGeneration(
                                id = UUID.randomUUID().toString(),
                                screenName = it.screenName,
                                prompt = it.prompt,
                                title = it.title,
                            )
                        }
                    // A successful response with no usable screens counts as a failure with the
                    // generic message.
                    if (prompts.isEmpty()) {
                        getString(Res.string.ai_failed_to_generate_response)
                    } else {
                        setState {
                            copy(
                                uiState = AiAssistantUiState.ScreensCreationSuccess.ScreenPromptsCreated(prompts),
                                messages = messages + MessageModel(MessageOwner.Ai, toolResponse.message),
                            )
                        }
                        null
                    }
                }
            }
        }
        if (failure != null) {
            setState {
                copy(
                    uiState = AiAssistantUiState.Error(failure),
                    messages = messages + MessageModel(MessageOwner.Ai, failure, isError = true),
                )
            }
        }
        // Cleared once either outcome has been written.
        currentState.uiState.isGenerating.value = false
    }
}
