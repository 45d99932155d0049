/*
 * Carries the project, the target collaborator's id, the role to assign, and the user asking for
 * the change.
 */
package io.zaltabex.domain.collaboration.model

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole

data class UpdateCollaboratorRoleRequest(
    val project: Project,
    val collaboratorId: String,
    val newRole: CollaboratorRole,
    val requester: KMAuthUser,
)
