/*
 * Runs the step that follows screen-prompt creation. It first checks for a signed-in user's access
 * token. It then runs repeated architecture-preparation requests and executes each tool call the
 * model returns against the view model's initial project. Finally it starts generation of every
 * screen, with all jobs sharing one three-permit semaphore. Each user-visible step adds a chat
 * message through viewModel.setState. A growing tool history carries every pass's outcomes into
 * the next request. The isGenerating flag is raised before preparation and cleared only after all
 * screen jobs have been awaited.
 */
package io.zaltabex.presentation.ai.viewmodel

import io.zaltabex.Res
import io.zaltabex.ai.openrouter.OpenRouterResponseWrapper
import io.zaltabex.ai.openrouter.tools.ToolArgs
import io.zaltabex.ai.openrouter.tools.ToolExecutionStatus
import io.zaltabex.domain.Resource
import io.zaltabex.domain.ai.model.MessageModel
import io.zaltabex.domain.ai.model.MessageOwner
import io.zaltabex.domain.ai.model.MessageType
import io.zaltabex.domain.ai.model.PrepareArchitectureRequest
import io.zaltabex.domain.ai.model.ProjectContext
import io.zaltabex.domain.ai.model.ScreenContext
import io.zaltabex.domain.ai.model.ToolResponse
import io.zaltabex.ai_login_needed
import io.zaltabex.ai_preparing_architecture
import io.zaltabex.json.jsonSerializer
import io.zaltabex.logger.DBLogger
import io.zaltabex.presentation.ai.AiAssistantUiState.ScreensCreationSuccess
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore
import org.jetbrains.compose.resources.getString

/**
 * Prepares the app architecture for the generated screen prompts, then
 * generates all screens in parallel. Shows a login message when the
 * access token is unavailable.
 */
@OptIn(ExperimentalTime::class)
internal suspend fun CoroutineScope.proceedToGenerateScreens(viewModel: AiAssistantViewModel) {
    // Returns silently unless the current ui state is ScreensCreationSuccess. This snapshot, not
    // later state, supplies the prompts used for the rest of the function.
    val state = viewModel.currentState.uiState as? ScreensCreationSuccess ?: return
    val initialScreenPrompts = state.screenPrompts
    // Uses the default ", " separator, so prompts named Home and Settings become "Home, Settings"
    // inside the architecture prompt text.
    val screenNames = initialScreenPrompts.joinToString { it.screenName }
    // This one mutable list is passed to every generateScreen call as currentState, together with
    // that prompt's index, so all jobs write into shared positions.
    val updatedScreenPrompts = initialScreenPrompts.toMutableList()

    // A missing token adds an error message and returns before isGenerating is set or any request
    // is made.
    val token = viewModel.kmAuthUser?.accessToken ?: run {
        val loginNeeded = getString(Res.string.ai_login_needed)
        viewModel.setState {
            copy(
                messages = messages + MessageModel(
                    owner = MessageOwner.Ai,
                    message = loginNeeded,
                    isError = true,
                    timestamp = Clock.System.now(),
                )
            )
        }
        return
    }

    // Prepare the architecture
    try {
        // Built once from the snapshot's ids and names, and sent unchanged with every pass.
        val projectContext = ProjectContext(
            screens = state.screenPrompts.map { ScreenContext(it.id, it.screenName) },
        )

        // last architecture response
        var preparationPass: ToolResponse? = null
        // Grows across passes. Each request gets a copy made by toList, so entries added later do
        // not change a request already built.
        val previousToolsUsage = mutableListOf<ToolArgs>()

        viewModel.currentState.uiState.isGenerating.value = true

        val preparingArchMsg = getString(Res.string.ai_preparing_architecture)
        viewModel.setState {
            copy(
                messages = messages + MessageModel(
                    owner = MessageOwner.Ai,
                    message = preparingArchMsg,
                    timestamp = Clock.System.now(),
                    messageType = MessageType.Regular,
                )
            )
        }

        // Repeats until a Success whose response is marked complete; Error and null results run
        // another pass with the tool history so far, up to MAX_ARCHITECTURE_PASSES passes in all.
        var passes = 0
        // The pass counter is only incremented when the response is not yet complete, because the
        // && short-circuits. Counts 0 through 4 pass the check and 5 fails it, so at most five
        // requests are made.
        while (!((preparationPass as? ToolResponse.Success)?.response?.isConsideredComplete ?: false) &&
            passes++ < MAX_ARCHITECTURE_PASSES
        ) {
            // Only the first value emitted by the use case's flow is used for each pass.
            val response = viewModel.useCases.prepareArchitecture(
                PrepareArchitectureRequest(
                    kmAuthUser = token,
                    promptString = "Prepare the architecture for an app with these screens: $screenNames",
                    projectContext = projectContext,
                    previousToolArgs = previousToolsUsage.toList()
                )
            ).first()

            when (response) {
                is Resource.Success -> {
                    // The data can be null. In that case the null branch does nothing, and the
                    // next pass resends the same history.
                    preparationPass = response.data

                    when (val archResp = preparationPass) {
                        is ToolResponse.Error -> {
                            viewModel.setState {
                                copy(
                                    messages = messages + MessageModel(
                                        owner = MessageOwner.Ai,
                                        message = archResp.message,
                                        isError = true,
                                        timestamp = Clock.System.now(),
                                        messageType = MessageType.ToolCallError,
                                    )
                                )
                            }
                            // A placeholder entry marked as Error, so the next request's history
                            // records that this pass failed.
                            val errorToolArg = ToolArgs.FakeArgs().also {
                                it.status = ToolExecutionStatus.Error
                            }
                            previousToolsUsage.add(errorToolArg)
                        }

                        is ToolResponse.Success -> {
                            DBLogger.i("Success tool result received:")

                            // Logs the whole model response as JSON before any of its tool calls
                            // are run.
                            DBLogger.i(
                                jsonSerializer.encodeToString(
                                    OpenRouterResponseWrapper.serializer(),
                                    archResp.response,
                                )
                            )

                            val toolCalls = archResp.response.tool_calls

                            val toolNames = if (!toolCalls.isNullOrEmpty()) {
                                // Labels come from each args class's simple name with a trailing
                                // "Args" removed; for example, CreateScreenArgs shows as
                                // "CreateScreen". A class without a simple name shows as
                                // "Unknown".
                                val names = toolCalls.joinToString(", ") {
                                    (it.tool_args::class.simpleName ?: "Unknown")
                                        .removeSuffix("Args")
                                }
                                "Tool calls: $names"
                            } else null

                            viewModel.setState {
                                copy(
                                    messages = messages + MessageModel(
                                        owner = MessageOwner.Ai,
                                        message = archResp.message,
                                        timestamp = Clock.System.now(),
                                        messageType = if (!toolCalls.isNullOrEmpty()) MessageType.ToolCall else MessageType.Regular,
                                        toolName = toolNames,
                                    )
                                )
                            }

                            toolCalls.orEmpty()
                                .forEach {
                                    // Tool calls run one after another, in the order the response
                                    // lists them. Each dispatch result's errorMessages decides
                                    // that call's status.
                                    val toolResult = viewModel.dispatchToolResponse(
                                        project = viewModel.initialProject,
                                        toolArgs = it.tool_args
                                    )

                                    // Update tools' status
                                    if (toolResult.errorMessages.isEmpty()) {
                                        // The status is set on the args object itself, and that
                                        // same object goes into the history sent with the next
                                        // pass.
                                        it.tool_args.status = ToolExecutionStatus.Success

                                        previousToolsUsage.add(it.tool_args)
                                    } else {
                                        // Several errors are joined with newlines. The joined text
                                        // is stored as the tool's result for the next pass and
                                        // also shown as a chat error.
                                        val errorMessage = toolResult.errorMessages.joinToString("\n")
                                        it.tool_args.status = ToolExecutionStatus.Error
                                        it.tool_args.result = errorMessage

                                        previousToolsUsage.add(it.tool_args)

                                        viewModel.setState {
                                            copy(
                                                messages = messages + MessageModel(
                                                    owner = MessageOwner.Ai,
                                                    message = errorMessage,
                                                    isError = true,
                                                    timestamp = Clock.System.now(),
                                                    messageType = MessageType.ToolCallError,
                                                )
                                            )
                                        }
                                    }
                                }
                        }

                        // Success with null data leaves the history untouched, and the loop tries
                        // again.
                        null -> {}
                    }
                }
                is Resource.Error -> throw response.exception
            }
        }

    } catch (ex: Exception) {
        // Any exception, including a Resource.Error rethrown above, ends preparation early. It is
        // only logged, and screen generation still proceeds below.
        DBLogger.w("Failed to prepare architecture: ${ex.message}")
    } finally {
        // Always runs, whether preparation completed, used up all passes or threw. It replaces the
        // ui state with InitialProjectCreated, built from the view model's initial project and the
        // original prompts.
        viewModel.setState {
            copy(
                uiState = ScreensCreationSuccess.InitialProjectCreated(
                    projectContainer = viewModel.initialProject,
                    screenPrompts = state.screenPrompts,
                )
            )
        }
    }

    // One semaphore with three permits is shared by every generateScreen call.
    val semaphore = Semaphore(3)
    // Every job is launched with async before the first await, so the jobs run at the same time.
    // Awaiting them in list order means the code below runs only once all of them are done.
    initialScreenPrompts
        .mapIndexed { index, screenPrompt ->
            async {
                generateScreen(
                    screenPrompt = screenPrompt,
                    semaphore = semaphore,
                    currentState = updatedScreenPrompts,
                    index = index,
                    viewModel = viewModel,
                    token = token,
                    state = state,
                )
            }
        }
        .forEach { it.await() }

    // Reached only after every screen job has been awaited. It sets the flag on whichever uiState
    // is current at that moment.
    viewModel.currentState.uiState.isGenerating.value = false
}

/** The architecture passes of [proceedToGenerateScreens] stop after this many, complete or not. */
internal const val MAX_ARCHITECTURE_PASSES = 5

/** [proceedToGenerateScreens] as the block the view model launches. */
internal fun proceedToGenerateScreensBlock(viewModel: AiAssistantViewModel): suspend CoroutineScope.() -> Unit = {
    proceedToGenerateScreens(viewModel)
}
