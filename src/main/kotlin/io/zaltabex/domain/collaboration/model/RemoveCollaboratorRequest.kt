/*
 * Carries the project, the id of the collaborator to remove, and the user asking for it.
 */
package io.zaltabex.domain.collaboration.model

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project

data class RemoveCollaboratorRequest(
    val project: Project,
    val collaboratorId: String,
    val requester: KMAuthUser,
)
