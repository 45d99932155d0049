package io.zaltabex.domain.ai

import io.zaltabex.data.ai.LlmRepository
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.ai.model.TranslateStringsRequest
import io.zaltabex.domain.ai.model.TranslateStringsResult

/**
 * Translates string resources through the LLM service. A failed call (no connection, timeout)
 * comes out as an error Resource; an answer the service gives as an error comes out as
 * [TranslateStringsResult.Error].
 */
class TranslateStringsUseCase(
    private val llmRepository: LlmRepository,
) : UseCaseInOut<TranslateStringsRequest, TranslateStringsResult>() {
    override val block: suspend (TranslateStringsRequest) -> TranslateStringsResult = { request ->
        llmRepository.translateStrings(request)
    }
}
