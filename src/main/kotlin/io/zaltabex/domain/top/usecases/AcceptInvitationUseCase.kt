/*
 * Accepts a collaboration invitation, records the acceptance in the owner's project activity log,
 * then returns the shared project as the repository loads it.
 */
package io.zaltabex.domain.top.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.top.interfaces.ICollaborationRepository
import io.zaltabex.domain.top.model.AcceptInvitationRequest

open class AcceptInvitationUseCase(
    private val repository: ICollaborationRepository,
) : UseCaseInOut<AcceptInvitationRequest, Project?>() {

    /**
     * Steps run in order, so if acceptInvitation throws, nothing is logged or loaded. The project
     * is keyed by ownerId and projectId, not the invitee's userId, and a null result is passed
     * through.
     */
    override val block: suspend (AcceptInvitationRequest) -> Project? = { request ->
        repository.acceptInvitation(request.userId, request.inviteeEmail, request.ownerId, request.projectId)
        // Registrar en el historial del propietario: el invitado aceptó
        repository.writeActivityLogEntry(
            request.ownerId, request.projectId,
            ActivityLogEntry(userEmail = request.inviteeEmail, userName = request.inviteeName, userProfilePicUrl = request.inviteePhotoUrl, category = "Colaboración", description = "Aceptó la invitación a colaborar"),
        )
        repository.loadSharedProject(request.ownerId, request.projectId)
    }
}
