/*
 * Immutable request value that takes tool arguments like HandleAiToolRequest, but holds an
 * optional ProjectContext object instead of a string.
 */
package io.zaltabex.domain.ai.model

import io.zaltabex.ai.openrouter.tools.ToolArgs

data class PrepareArchitectureRequest(
    val kmAuthUser: String,
    val promptString: String,
    val projectContext: ProjectContext? = null,
    val previousToolArgs: List<ToolArgs> = emptyList(),
    val retryCount: Int = 0
)
