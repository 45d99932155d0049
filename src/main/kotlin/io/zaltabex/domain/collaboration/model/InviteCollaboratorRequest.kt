/*
 * Bundles into one invitation request the project, the acting signed-in user, the invitee's email
 * and the role to grant.
 */
package io.zaltabex.domain.collaboration.model

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole

data class InviteCollaboratorRequest(
    val project: Project,
    val user: KMAuthUser,
    val email: String,
    val role: CollaboratorRole,
)
