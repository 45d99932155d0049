/*
 * Suspending persistence contract for collaboration: saving a project, storing an invitation keyed
 * by invitee email, and appending activity log entries.
 */
package io.zaltabex.domain.collaboration.interfaces

import com.github.michaelbull.result.Result
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.model.project.collaboration.InvitationRef

interface CollaborationRepository {
    suspend fun updateProject(project: Project, syncWithCloud: Boolean = true)
    /**
     * Only this operation returns failures as a Result value.
     */
    suspend fun writeInvitation(inviteeEmail: String, invitation: InvitationRef): Result<Unit, Throwable>
    suspend fun writeActivityLogEntry(ownerId: String, projectId: String, entry: ActivityLogEntry)
}
