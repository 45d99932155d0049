package io.zaltabex.ai.openrouter

import io.zaltabex.ai.openrouter.tools.ToolArgs
import kotlinx.serialization.Serializable

/**
 * One answer of the LLM service to a tool request, as the assistant uses it: the model's [message],
 * the [tool_calls] it asks the app to run, and whether it considers the work done
 * ([isConsideredComplete]: it called `finish_architecture`, or it called no tool at all).
 */
@Serializable
data class OpenRouterResponseWrapper(
    val message: String = "",
    val tool_calls: List<ToolCall>? = null,
    val isConsideredComplete: Boolean = false,
) {
    /** One tool call: the service's call [id] and the decoded arguments, which also name the tool. */
    @Serializable
    data class ToolCall(
        val id: String = "",
        val tool_args: ToolArgs,
    )
}
