/*
 * Removes one collaborator from a project, and only when roleOf resolves the requester to Owner;
 * otherwise require throws IllegalArgumentException before anything is changed or saved. The
 * project's holder is replaced with a filtered list, the project is saved with cloud sync, and
 * only after that is an activity entry written. The remaining collaborators are returned.
 */
package io.zaltabex.domain.collaboration.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.collaboration.interfaces.CollaborationRepository
import io.zaltabex.domain.collaboration.model.RemoveCollaboratorRequest
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.model.project.collaboration.Collaborator
import io.zaltabex.domain.model.project.collaboration.CollaboratorHolder
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.roleOf

/**
 * Elimina un colaborador del proyecto.
 * Solo el Owner puede eliminar colaboradores.
 */
class RemoveCollaboratorUseCase(
    private val repository: CollaborationRepository
) : UseCaseInOut<RemoveCollaboratorRequest, List<Collaborator>>() {

    /**
     * The collaborator is looked up before filtering so the log can still name its email. An
     * unknown id leaves the list as it was, but the project is still saved and no entry is logged.
     * With duplicate ids, filter drops every match.
     */
    override val block: suspend (RemoveCollaboratorRequest) -> List<Collaborator> = { request ->
        val requesterRole = request.project.roleOf(request.requester.id, request.requester.email)
        require(requesterRole == CollaboratorRole.Owner) {
            "Only the project owner can remove collaborators"
        }

        val removed = request.project.collaboratorHolder.collaborators.find { it.id == request.collaboratorId }
        val updated = request.project.collaboratorHolder.collaborators
            .filter { it.id != request.collaboratorId }
        request.project.collaboratorHolder = CollaboratorHolder(collaborators = updated)
        repository.updateProject(request.project, syncWithCloud = true)

        removed?.let { col ->
            val ownerId = request.project.ownerId.ifEmpty { request.requester.id }
            // The entry names the requester by email; missing requester fields become
            // empty strings.
            val log = ActivityLogEntry(
                userEmail = request.requester.email ?: "",
                userName = request.requester.name ?: "",
                userProfilePicUrl = request.requester.profilePicUrl ?: "",
                category = "Colaboración",
                description = "Removió a ${col.email}"
            )
            // The entry is filed under ownerId, or under the requester's id when ownerId is empty.
            // It runs after updateProject, so if this write fails the removal is already saved.
            repository.writeActivityLogEntry(ownerId, request.project.id, log)
        }

        updated
    }
}
