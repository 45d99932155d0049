package io.zaltabex.domain.ai.model

import kotlinx.serialization.Serializable

/** What the LLM is told about the app being generated: its screens. */
@Serializable
data class ProjectContext(
    val screens: List<ScreenContext> = emptyList(),
)

/** One screen of [ProjectContext]. */
@Serializable
data class ScreenContext(
    val id: String,
    val name: String,
)
