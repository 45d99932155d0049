/*
 * Declares the storage operations for project sharing: loading invitations by email, loading
 * shared project references by user, fetching one project by owner and id, accepting or declining
 * an invitation, and writing activity log entries.
 */
package io.zaltabex.domain.top.interfaces

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.model.project.collaboration.InvitationRef
import io.zaltabex.domain.model.project.collaboration.SharedProjectRef

interface ICollaborationRepository {
    suspend fun loadInvitations(userEmail: String): List<InvitationRef>
    suspend fun loadSharedProjectRefs(userId: String): List<SharedProjectRef>
    /**
     * The result is nullable, so callers must handle a missing project.
     */
    suspend fun loadSharedProject(ownerId: String, projectId: String): Project?
    suspend fun acceptInvitation(userId: String, inviteeEmail: String, ownerId: String, projectId: String)
    suspend fun declineInvitation(inviteeEmail: String, ownerId: String, projectId: String)
    suspend fun writeActivityLogEntry(ownerId: String, projectId: String, entry: ActivityLogEntry)
}
