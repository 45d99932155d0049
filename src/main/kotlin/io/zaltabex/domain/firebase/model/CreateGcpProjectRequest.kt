package io.zaltabex.domain.firebase.model

/** Creates a new GCP project. */
data class CreateGcpProjectRequest(
    val projectId: String,
    val displayName: String,
    val parent: String = "",
)
