package io.zaltabex.domain.firebase.model

import io.zaltabex.domain.model.project.Project

/**
 * Command from the UI to create a new GCP project (and Firebase-enable it),
 * then connect it to the ZaltaBex [project].
 */
data class CreateAndConnectFirebaseProjectRequest(
    val project: Project,
    val projectId: String,
    val displayName: String,
    val parent: String = "",
)
