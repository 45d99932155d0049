/*
 * Sends an architecture-preparation request through the LLM repository and returns the resulting
 * ToolResponse unchanged.
 */
package io.zaltabex.domain.ai.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.ai.interfaces.ILlmRepository
import io.zaltabex.domain.ai.model.PrepareArchitectureRequest
import io.zaltabex.domain.ai.model.ToolResponse

open class PrepareArchitectureUseCase(
    private val llmRepository: ILlmRepository,
) : UseCaseInOut<PrepareArchitectureRequest, ToolResponse>() {
    override val block: suspend (PrepareArchitectureRequest) -> ToolResponse = { request ->
        with(request) {
            // Takes the same five arguments as the tool-request path, previousToolArgs included;
            // nothing is validated, caught or retried in this block.
            llmRepository.prepareArchitecture(
                kmAuthUser = kmAuthUser,
                promptString = promptString,
                projectContext = projectContext,
                previousToolArgs = previousToolArgs,
                retryCount = retryCount
            )
        }
    }
}
