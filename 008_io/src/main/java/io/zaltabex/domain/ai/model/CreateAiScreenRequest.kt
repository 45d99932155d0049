package io.zaltabex.domain.ai.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class CreateAiScreenRequest(
    val kmAuthUser: String,
    val promptString: String,
    val retryCount: Int = 0,
    val requestId: String? = null,
    val screenName: String? = null,
    val projectContext: ProjectContext? = null,
)
