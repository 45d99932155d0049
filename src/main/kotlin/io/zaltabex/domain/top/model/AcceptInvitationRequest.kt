/*
 * Holds the inputs for accepting an invitation, with name and photo URL defaulting to empty.
 */
package io.zaltabex.domain.top.model

data class AcceptInvitationRequest(
    val userId: String,
    val inviteeEmail: String,
    val inviteeName: String = "",
    val inviteePhotoUrl: String = "",
    val ownerId: String,
    val projectId: String
)
