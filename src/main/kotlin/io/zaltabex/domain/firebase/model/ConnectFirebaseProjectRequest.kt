package io.zaltabex.domain.firebase.model

import io.zaltabex.domain.model.project.Project

/**
 * Command from the UI to connect the Firebase project [firebaseProjectId]
 * to the ZaltaBex [project].
 */
data class ConnectFirebaseProjectRequest(
    val project: Project,
    val firebaseProjectId: String,
)
