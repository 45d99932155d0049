package io.zaltabex.domain.ai.model

import androidx.compose.runtime.internal.StabilityInferred
import io.zaltabex.ai.openrouter.tools.ToolArgs

@StabilityInferred(parameters = 0)
data class HandleAiToolRequest(
    val kmAuthUser: String,
    val promptString: String,
    val projectContext: String,
    val previousToolArgs: List<ToolArgs> = emptyList(),
    val retryCount: Int = 0
)
