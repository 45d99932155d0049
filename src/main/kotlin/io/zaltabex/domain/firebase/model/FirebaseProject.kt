/*
 * Holds a project's identifiers, display name, state and optional resources as one serializable
 * value.
 */
package io.zaltabex.domain.firebase.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing any key still decodes.
 */
@Serializable
data class FirebaseProject(
    val name: String = "",
    val projectId: String = "",
    val projectNumber: String = "",
    val displayName: String = "",
    val state: String = "",
    val resources: FirebaseProjectResources? = null,
)
