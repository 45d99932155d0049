/*
 * Immutable request value whose project context is a plain required string, with previous tool
 * arguments defaulting to an empty list.
 */
package io.zaltabex.domain.ai.model

import io.zaltabex.ai.openrouter.tools.ToolArgs

data class HandleAiToolRequest(
    val kmAuthUser: String,
    val promptString: String,
    val projectContext: String,
    val previousToolArgs: List<ToolArgs> = emptyList(),
    val retryCount: Int = 0
)
