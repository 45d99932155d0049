/*
 * Each domain call is forwarded to the wrapped repository with its arguments unchanged and in the
 * same order. No state is kept here, so every call reads or writes through the repository's own
 * storage. Only the shared-project load changes the shape of the returned value.
 */
package io.zaltabex.data.top.repository

import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.model.project.collaboration.InvitationRef
import io.zaltabex.domain.model.project.collaboration.SharedProjectRef
import io.zaltabex.domain.top.interfaces.ICollaborationRepository

// Adapts ProjectRepositoryImpl to the ICollaborationRepository domain interface.
// Unwraps the repository's Result values: a failed load yields null, failed accept/decline results are dropped.
class CollaborationRepositoryImpl(
    private val repository: ProjectRepositoryImpl
) : ICollaborationRepository {

    /**
     * The list comes back exactly as the repository built it. An empty list means no invitations,
     * not an error.
     */
    override suspend fun loadInvitations(userEmail: String): List<InvitationRef> =
        repository.loadInvitations(userEmail)

    override suspend fun loadSharedProjectRefs(userId: String): List<SharedProjectRef> =
        repository.loadSharedProjectRefs(userId)

    /**
     * component1() keeps only the success value of the returned pair. An error is reduced to the
     * same null that callers would see for a missing project.
     */
    override suspend fun loadSharedProject(ownerId: String, projectId: String): Project? =
        repository.loadSharedProject(ownerId, projectId).component1()

    override suspend fun acceptInvitation(
        userId: String,
        inviteeEmail: String,
        ownerId: String,
        projectId: String
    ) {
        // Whatever the repository returns is not passed on, because this override returns Unit.
        repository.acceptInvitation(userId, inviteeEmail, ownerId, projectId)
    }

    override suspend fun declineInvitation(inviteeEmail: String, ownerId: String, projectId: String) {
        repository.declineInvitation(inviteeEmail, ownerId, projectId)
    }

    /**
     * The owner and project ids together pick which project's log receives the entry.
     */
    override suspend fun writeActivityLogEntry(ownerId: String, projectId: String, entry: ActivityLogEntry) {
        repository.writeActivityLogEntry(ownerId, projectId, entry)
    }
}
