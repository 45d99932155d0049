/*
 * Lets a project owner invite someone by email. The request is checked first, then a pending
 * collaborator is appended and the project saved, then an invitation record is written under the
 * invitee's email, and finally an activity entry is logged under the owner. The invitation write
 * throws on failure only after the project has already been saved. The updated collaborator list
 * is returned.
 */
package io.zaltabex.domain.collaboration.usecases

import com.github.michaelbull.result.getOrThrow
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.collaboration.interfaces.CollaborationRepository
import io.zaltabex.domain.collaboration.model.InviteCollaboratorRequest
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.model.project.collaboration.Collaborator
import io.zaltabex.domain.model.project.collaboration.CollaboratorHolder
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.CollaboratorStatus
import io.zaltabex.domain.model.project.collaboration.InvitationRef
import io.zaltabex.domain.model.project.collaboration.roleOf
import kotlin.time.Clock

/**
 * Open, so it can be subclassed; the repository handles the project, invitation and activity
 * writes.
 */
open class InviteCollaboratorUseCase(
    private val repository: CollaborationRepository,
) : UseCaseInOut<InviteCollaboratorRequest, List<Collaborator>>() {

    override val block: suspend (InviteCollaboratorRequest) -> List<Collaborator> = { req ->
        val email = req.email.trim()
        val current = req.project.collaboratorHolder.collaborators
        val myRole = roleOf(req.project, req.user.id, req.user.email)

        require(myRole == CollaboratorRole.Owner) { "Only the project owner can invite collaborators" }
        require(email.isNotBlank()) { "Enter an email address" }
        require(email.contains("@")) { "Enter a valid email address" }
        require(current.none { it.email.equals(email, ignoreCase = true) }) { "$email already has access" }
        require(!email.equals(req.user.email, ignoreCase = true)) { "You are already the owner" }

        val now = Clock.System.now().toEpochMilliseconds()
        val collaborator = Collaborator(
            email = email,
            role = req.role,
            status = CollaboratorStatus.Pending,
            invitedAt = now,
        )
        val updated = current + collaborator
        req.project.collaboratorHolder = CollaboratorHolder(collaborators = updated)
        repository.updateProject(req.project, true)

        val ownerId = req.project.ownerId.ifEmpty { req.user.id }
        val invitationRef = InvitationRef(
            ownerId,
            req.project.id,
            req.user.name.orEmpty(),
            req.project.name,
            req.role.name,
            now,
        )
        repository.writeInvitation(email, invitationRef).getOrThrow()
        val activityEntry = ActivityLogEntry(
            userEmail = req.user.email.orEmpty(),
            userName = req.user.name.orEmpty(),
            userProfilePicUrl = req.user.profilePicUrl.orEmpty(),
            category = "Colaboración",
            description = "Invitó a $email como ${req.role.label}",
        )
        repository.writeActivityLogEntry(ownerId, req.project.id, activityEntry)
        updated
    }
}
