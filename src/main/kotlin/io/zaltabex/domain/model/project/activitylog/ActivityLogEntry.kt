package io.zaltabex.domain.model.project.activitylog

import kotlinx.serialization.Serializable

/** One line of a project's activity log: who did what, and when. */
@Serializable
data class ActivityLogEntry(
    val userId: String = "",
    val userEmail: String = "",
    val userName: String = "",
    val userProfilePicUrl: String = "",
    val category: String = "",
    val description: String = "",
    val timestamp: Long = System.currentTimeMillis(),
)
