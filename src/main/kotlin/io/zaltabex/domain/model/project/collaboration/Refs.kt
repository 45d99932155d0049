package io.zaltabex.domain.model.project.collaboration

import kotlinx.serialization.Serializable

/** A pending invitation to collaborate on [projectId] of [ownerId]. */
@Serializable
data class InvitationRef(
    val ownerId: String,
    val projectId: String,
    val inviterName: String = "",
    val projectName: String = "",
    val role: String = "",
    val time: Long = 0L,
)

/** A project of another user that this user collaborates on. */
@Serializable
data class SharedProjectRef(
    val ownerId: String,
    val projectId: String,
)
