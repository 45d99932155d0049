/*
 * Forwards an AI tool request's fields to the LLM repository's tool handler and returns its
 * ToolResponse unchanged.
 */
package io.zaltabex.domain.ai.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.ai.interfaces.ILlmRepository
import io.zaltabex.domain.ai.model.HandleAiToolRequest
import io.zaltabex.domain.ai.model.ToolResponse

open class HandleAiToolRequestUseCase(
    private val llmRepository: ILlmRepository,
) : UseCaseInOut<HandleAiToolRequest, ToolResponse>() {
    override val block: suspend (HandleAiToolRequest) -> ToolResponse = { request ->
        with(request) {
            // Unlike screen creation, no requestId or screenName is sent, and retryCount is only
            // handed on without any retry happening in this block.
            llmRepository.handleToolRequest(
                kmAuthUser = kmAuthUser,
                promptString = promptString,
                projectContext = projectContext,
                previousToolArgs = previousToolArgs,
                retryCount = retryCount
            )
        }
    }
}
