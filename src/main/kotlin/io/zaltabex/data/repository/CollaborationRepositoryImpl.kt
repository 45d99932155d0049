/*
 * Implements the collaboration repository interface by forwarding every call it overrides,
 * unchanged, to a concrete project repository. It adds no logic, state or error handling of its
 * own.
 */
package io.zaltabex.data.repository

import com.github.michaelbull.result.Result
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.collaboration.interfaces.CollaborationRepository
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.model.project.collaboration.InvitationRef

/** Collaboration writes delegated to the project repository. */
class CollaborationRepositoryImpl(
  private val projectRepository: ProjectRepositoryImpl,
) : CollaborationRepository {
  /**
   * The sync flag passes straight through, so whether a cloud sync happens is decided entirely by
   * the project repository.
   */
  override suspend fun updateProject(project: Project, syncWithCloud: Boolean) {
    projectRepository.updateProject(project, syncWithCloud)
  }

  /**
   * Returns the delegate's Result as is, so any failure it reports arrives as its Err value.
   */
  override suspend fun writeInvitation(inviteeEmail: String, invitation: InvitationRef): Result<Unit, Throwable> =
    projectRepository.writeInvitation(inviteeEmail, invitation)

  override suspend fun writeActivityLogEntry(ownerId: String, projectId: String, entry: ActivityLogEntry) {
    projectRepository.writeActivityLogEntry(ownerId, projectId, entry)
  }
}
