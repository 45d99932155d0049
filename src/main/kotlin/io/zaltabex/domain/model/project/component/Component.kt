package io.zaltabex.domain.model.project.component

import kotlinx.serialization.Serializable
import java.util.UUID

/** A reusable component of a project. */
@Serializable
data class Component(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
)
