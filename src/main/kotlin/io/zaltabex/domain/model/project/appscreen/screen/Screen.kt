package io.zaltabex.domain.model.project.appscreen.screen

import kotlinx.serialization.Serializable
import java.util.UUID

/** One screen of a project. */
@Serializable
data class Screen(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
)
