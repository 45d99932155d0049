package io.zaltabex.domain.ai.model

import io.zaltabex.ai.openrouter.OpenRouterResponseWrapper

/** The answer to a tool request: the model's [Success.response], or why there is none. */
sealed interface ToolResponse {
    data class Error(val message: String) : ToolResponse

    data class Success(
        val message: String,
        val response: OpenRouterResponseWrapper,
    ) : ToolResponse
}
