/*
 * Holds the inputs for declining an invitation and, unlike accepting, carries no user id.
 */
package io.zaltabex.domain.top.model

data class DeclineInvitationRequest(
    val inviteeEmail: String,
    val inviteeName: String = "",
    val inviteePhotoUrl: String = "",
    val ownerId: String,
    val projectId: String
)
