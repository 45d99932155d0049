/*
 * Declines a collaboration invitation and records the refusal in the owner's project activity log,
 * returning nothing.
 */
package io.zaltabex.domain.top.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.top.interfaces.ICollaborationRepository
import io.zaltabex.domain.top.model.DeclineInvitationRequest

open class DeclineInvitationUseCase(
    private val repository: ICollaborationRepository,
) : UseCaseIn<DeclineInvitationRequest>() {

    /**
     * Unlike acceptance, declining needs no userId, only the invitee email plus owner and project
     * ids. The log entry is written only after declineInvitation returns, so a thrown failure
     * leaves the log untouched.
     */
    override val block: suspend (DeclineInvitationRequest) -> Unit = { request ->
        repository.declineInvitation(request.inviteeEmail, request.ownerId, request.projectId)
        // Registrar en el historial del propietario: el invitado rechazó
        repository.writeActivityLogEntry(
            request.ownerId, request.projectId,
            ActivityLogEntry(userEmail = request.inviteeEmail, userName = request.inviteeName, userProfilePicUrl = request.inviteePhotoUrl, category = "Colaboración", description = "Rechazó la invitación a colaborar"),
        )
    }
}
