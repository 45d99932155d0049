package io.zaltabex.domain.firebase.model

import io.zaltabex.domain.model.project.Project

/**
 * Request to add Firebase to the GCP project [projectId] and connect it
 * to the ZaltaBex [project].
 */
data class AddFirebaseAndConnectRequest(
    val project: Project,
    val projectId: String,
)
