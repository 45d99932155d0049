package io.zaltabex.domain.firebase.model

/** Adds Firebase to an existing GCP project. */
data class AddFirebaseToProjectRequest(
    val projectId: String,
)
