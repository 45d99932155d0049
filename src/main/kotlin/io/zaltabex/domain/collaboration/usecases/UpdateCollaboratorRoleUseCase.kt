/*
 * Changes the role of one existing collaborator, and only when roleOf resolves the requester to
 * Owner; otherwise require throws before anything is changed. The list is rebuilt with the new
 * role, put into a fresh holder, and saved with cloud sync. An activity entry follows only when
 * the id matched, and the updated list is returned.
 */
package io.zaltabex.domain.collaboration.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.collaboration.interfaces.CollaborationRepository
import io.zaltabex.domain.collaboration.model.UpdateCollaboratorRoleRequest
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.model.project.collaboration.Collaborator
import io.zaltabex.domain.model.project.collaboration.CollaboratorHolder
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.roleOf

/**
 * Actualiza el rol de un colaborador existente.
 * Solo el Owner puede cambiar roles.
 */
class UpdateCollaboratorRoleUseCase(
    private val repository: CollaborationRepository
) : UseCaseInOut<UpdateCollaboratorRoleRequest, List<Collaborator>>() {

    /**
     * map keeps the order and every other entry. For ids [a, b] and collaboratorId b, only b is
     * copied with newRole, and a stays the same object. Every entry with a matching id gets the
     * role. target is found before the map, so it still holds the old role, but only its email is
     * used.
     */
    override val block: suspend (UpdateCollaboratorRoleRequest) -> List<Collaborator> = { request ->
        val requesterRole = request.project.roleOf(request.requester.id, request.requester.email)
        require(requesterRole == CollaboratorRole.Owner) {
            "Only the project owner can change collaborator roles"
        }

        val target = request.project.collaboratorHolder.collaborators.find { it.id == request.collaboratorId }
        val updated = request.project.collaboratorHolder.collaborators
            .map { if (it.id == request.collaboratorId) it.copy(role = request.newRole) else it }
        request.project.collaboratorHolder = CollaboratorHolder(collaborators = updated)
        repository.updateProject(request.project, syncWithCloud = true)

        target?.let { col ->
            val ownerId = request.project.ownerId.ifEmpty { request.requester.id }
            // The description names the role by its label; the requester is named by email, and
            // missing fields become empty strings.
            val log = ActivityLogEntry(
                userEmail = request.requester.email ?: "",
                userName = request.requester.name ?: "",
                userProfilePicUrl = request.requester.profilePicUrl ?: "",
                category = "Colaboración",
                description = "Cambió el rol de ${col.email} a ${request.newRole.label}"
            )
            // The entry is filed under ownerId, or under the requester's id if ownerId is empty.
            // It is written after updateProject, so if it fails the role change is already saved.
            repository.writeActivityLogEntry(ownerId, request.project.id, log)
        }

        updated
    }
}
