package io.zaltabex.domain.ai.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.ai.interfaces.ILlmRepository
import io.zaltabex.domain.ai.model.ToolResponse

/** Asks the LLM which screens a new app needs; the request is (access token, the user's description). */
class CreateScreenPromptsUseCase(
    private val llmRepository: ILlmRepository,
) : UseCaseInOut<Pair<String, String>, ToolResponse>() {
    override val block: suspend (Pair<String, String>) -> ToolResponse = { (token, query) ->
        llmRepository.createScreenPrompts(kmAuthUser = token, promptString = query)
    }
}
