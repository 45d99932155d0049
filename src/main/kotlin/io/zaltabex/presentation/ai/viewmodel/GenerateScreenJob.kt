/*
 * Generates one screen from its prompt while holding a permit of a shared semaphore, so the number
 * of concurrent generations is capped by the caller's semaphore. The job marks its entry in the
 * shared prompt list as Generating and calls the createScreen use case with a context listing
 * every screen in the project. A YAML error result causes a retry with a rewritten prompt, and the
 * job stops after three errors. It then stores a ScreenGenerated or Error entry and publishes the
 * whole shared list to the view model state. Concurrent jobs all write into that same list.
 */
package io.zaltabex.presentation.ai.viewmodel

import androidx.compose.runtime.toMutableStateList
import io.zaltabex.domain.Resource
import io.zaltabex.domain.ai.model.CreateAiScreenRequest
import io.zaltabex.domain.ai.model.CreateScreenResponse
import io.zaltabex.domain.ai.model.GeneratedScreenPrompt
import io.zaltabex.domain.ai.model.ProjectContext
import io.zaltabex.domain.ai.model.ScreenContext
import io.zaltabex.domain.ai.model.postProcessAfterAiGeneration
import io.zaltabex.presentation.ai.AiAssistantUiState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun generateScreenJob(
    prompt: GeneratedScreenPrompt,
    semaphore: Semaphore,
    updatedPrompts: MutableList<GeneratedScreenPrompt>,
    index: Int,
    viewModel: AiAssistantViewModel,
    kmAuthUserRawValue: String,
    state: AiAssistantUiState.ScreensCreationSuccess
) {
    // Only prompts not yet generated are run. Entries that are generating, generated or failed
    // return at once without taking a permit.
    if (prompt !is GeneratedScreenPrompt.BeforeGeneration) return
    semaphore.withPermit {
        // The first write uses the caller's index. Later writes find the entry by id instead.
        updatedPrompts[index] = GeneratedScreenPrompt.Generating(
            id = prompt.id,
            screenName = prompt.screenName,
            prompt = prompt.prompt
        )
        (viewModel.currentState.uiState as? AiAssistantUiState.ScreensCreationSuccess.InitialProjectCreated)?.let {
            // The Generating status is shown straight away, but only while the UI is in
            // InitialProjectCreated.
            it.screenPrompts = updatedPrompts.toMutableStateList()
        }
        // The flag is set here and never cleared in this function.
        viewModel.currentState.uiState.isGenerating.value = true
        var promptMutable = prompt.prompt
        var errorsCount = 0
        var screen: CreateScreenResponse = CreateScreenResponse.BeforeRequest(prompt.id)
        // Regenerates with the parse error appended to the prompt while fewer than 3 errors occurred
        while (true) {
            try {
                // The context comes from the state snapshot passed in, not from updatedPrompts, so
                // it lists every screen's id and name whatever its generation status.
                val paramsContext = state.screenPrompts.map {
                    ScreenContext(
                        id = it.id,
                        name = it.screenName
                    )
                }
                val context = ProjectContext(
                    screens = paramsContext
                )
                // The request carries errorsCount, so the service can tell a first attempt (0)
                // from a retry (1 or 2).
                val nextScreen = viewModel.useCases.createScreen(CreateAiScreenRequest(kmAuthUserRawValue, promptMutable, errorsCount, prompt.id, prompt.screenName, projectContext = context))
                // Only the first emission of the returned flow is used.
                when (val screenPreview = nextScreen.first()) {
                    is Resource.Success -> {
                        screen = screenPreview.data
                        when (val screenPreviewSuccess = screen) {
                            is CreateScreenResponse.Error -> {
                                val error = screenPreviewSuccess.errorMessage
                                val initialIndex = updatedPrompts.indexOfFirst { screenPreviewSuccess.requestId == it.id }
                                // The entry is marked Error before any retry. If the retries run
                                // out, this Error is what remains.
                                updatedPrompts[initialIndex] = GeneratedScreenPrompt.Error(
                                    id = prompt.id,
                                    screenName = prompt.screenName,
                                    prompt = prompt.prompt,
                                    error = screenPreviewSuccess.errorMessage
                                )
                                // The next attempt's prompt is built only from the error message,
                                // the fix instruction and the YAML that failed; the original
                                // prompt text is not resent.
                                errorsCount++
                                promptMutable = error + ". " + "Fix the yaml parse error. Previously generated Yaml: ${screenPreviewSuccess.errorContent}"
                            }
                            else -> {}
                        }
                    }
                    is Resource.Error -> throw screenPreview.exception
                }
            } catch (e: Exception) {
                // If no Error response has arrived yet, screen is still the BeforeRequest built
                // from prompt.id.
                val initialIndex = updatedPrompts.indexOfFirst { screen.requestId == it.id }
                updatedPrompts[initialIndex] = GeneratedScreenPrompt.Error(
                    id = prompt.id,
                    screenName = prompt.screenName,
                    prompt = prompt.prompt,
                    error = e.message ?: "Unknown error",
                    consumed = false
                )
                // Counted like a YAML error, so failing calls after an Error can't repeat forever.
                errorsCount++
            }
            // Trace: three Error responses raise errorsCount to 1, 2 and then 3, and the third
            // ends the loop. Success ends the loop at once. An exception before any response also
            // ends it, because screen is still BeforeRequest.
            if (!(screen is CreateScreenResponse.Error && errorsCount < 3)) {
                break
            }
        }
        // Only a Success replaces the entry. After any other outcome, the Error entry written
        // inside the loop stays.
        when (val successScreen = screen) {
            is CreateScreenResponse.Success -> {
                val initialIndex = updatedPrompts.indexOfFirst { successScreen.requestId == it.id }
                updatedPrompts[initialIndex] = GeneratedScreenPrompt.ScreenGenerated(
                    id = prompt.id,
                    screenName = prompt.screenName,
                    screen = successScreen.screen.postProcessAfterAiGeneration(prompt.id),
                    prompt = prompt.prompt
                )
            }
            else -> {}
        }

        // State is written only while the UI is still InitialProjectCreated. The state and the
        // shared list are read inside the update, so jobs ending at once can't drop each other's
        // result.
        viewModel.setState {
            // If the UI has moved to another state, the update returns the state unchanged.
            val created = uiState as? AiAssistantUiState.ScreensCreationSuccess.InitialProjectCreated
            if (created == null) this else copy(
                uiState = created.copy(
                    screenPrompts = updatedPrompts.toMutableStateList()
                )
            )
        }
    }
}

/** One screen of [proceedToGenerateScreens]: [generateScreenJob] under the names its caller uses. */
internal suspend fun generateScreen(
    screenPrompt: GeneratedScreenPrompt,
    semaphore: Semaphore,
    currentState: MutableList<GeneratedScreenPrompt>,
    index: Int,
    viewModel: AiAssistantViewModel,
    token: String,
    state: AiAssistantUiState.ScreensCreationSuccess,
) = generateScreenJob(screenPrompt, semaphore, currentState, index, viewModel, token, state)
