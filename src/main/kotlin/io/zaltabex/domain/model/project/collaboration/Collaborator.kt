package io.zaltabex.domain.model.project.collaboration

import io.zaltabex.domain.model.project.Project
import kotlinx.serialization.Serializable
import java.util.UUID

/** What a user may do with a project; [label] is the name shown to users. */
@Serializable
enum class CollaboratorRole(val label: String) {
    Owner("Propietario"),
    Editor("Editor"),
    Viewer("Lector"),
}

/** Whether an invited collaborator has accepted the invitation yet. */
@Serializable
enum class CollaboratorStatus {
    Pending,
    Accepted,
}

/** A user invited to a project, known by email until they accept. */
@Serializable
data class Collaborator(
    val id: String = UUID.randomUUID().toString(),
    val email: String,
    val role: CollaboratorRole = CollaboratorRole.Editor,
    val status: CollaboratorStatus = CollaboratorStatus.Pending,
    val invitedAt: Long = 0L,
)

/** The collaborators of a project, in the order they were invited. */
@Serializable
data class CollaboratorHolder(val collaborators: List<Collaborator> = emptyList())

/**
 * The role of the user [userId] / [userEmail] in this project: Owner when the project has no owner
 * or is theirs, else the role of the collaborator with that email (case ignored), else Viewer.
 */
fun Project.roleOf(userId: String?, userEmail: String?): CollaboratorRole {
    if (ownerId.isEmpty() || ownerId == userId) return CollaboratorRole.Owner
    return collaboratorHolder.collaborators
        .firstOrNull { userEmail != null && it.email.equals(userEmail, ignoreCase = true) }
        ?.role ?: CollaboratorRole.Viewer
}

/** Same as [Project.roleOf], for callers that pass the project as an argument. */
@JvmName("roleOfProject")
fun roleOf(project: Project, userId: String?, userEmail: String?): CollaboratorRole =
    project.roleOf(userId, userEmail)
