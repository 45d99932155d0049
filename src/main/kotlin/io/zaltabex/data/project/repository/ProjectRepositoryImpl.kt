/*
 * Keeps a user's projects and the sharing data around them as JSON files: one folder per
 * URL-encoded user id, and one invitation file per lowercased email. Every public method does its
 * file work through io, which switches to the IO dispatcher and holds a Mutex from the companion
 * object, so all instances in the process take turns on the files. Loading or saving a project
 * also pushes it into a shared replaying flow that editingProject exposes. Accepting an invitation
 * removes it, adds a shared-project reference and marks the invitee accepted in the owner's file.
 * updateProject keeps that acceptance when an older copy is saved later.
 */
package io.zaltabex.data.project.repository

import com.github.michaelbull.result.Result
import com.github.michaelbull.result.runCatching
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.model.project.collaboration.CollaboratorStatus
import io.zaltabex.domain.model.project.collaboration.InvitationRef
import io.zaltabex.domain.model.project.collaboration.SharedProjectRef
import io.zaltabex.domain.project.interfaces.IProjectRepository
import io.zaltabex.json.jsonSerializer
import io.zaltabex.platform.appDataDir
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import java.io.File
import java.net.URLEncoder

/**
 * Projects, invitations, shared-project references and activity logs of [user], kept as JSON files
 * in the project store folder (`<app data>/store`), which every user of this machine shares.
 */
class ProjectRepositoryImpl(private val user: KMAuthUser) : IProjectRepository {
    private val store = appDataDir.resolve("store")

    /**
     * Newest first by modification time. listFiles returns null when the folder is missing, and
     * orEmpty turns that into an empty list.
     */
    suspend fun loadProjectIdList(): List<String> = io {
        projectsDir(user.id).listFiles { f -> f.extension == "json" }.orEmpty()
            .sortedByDescending { it.lastModified() }
            .map { it.nameWithoutExtension }
    }

    /**
     * The project is emitted only after a successful read. A missing file makes readText throw,
     * and then nothing is emitted.
     */
    suspend fun loadProject(projectId: String): Project = io { readProject(user.id, projectId) }.also { savedProjects.tryEmit(it) }

    suspend fun createProject(projectName: String, packageName: String): Project {
        val project = Project(
            name = projectName,
            packageName = packageName,
            authorName = user.name.orEmpty(),
            authorPictureUrl = user.profilePicUrl.orEmpty(),
            ownerId = user.id,
        )
        // Saved through updateProject, so the project is written and emitted before it is
        // returned.
        updateProject(project)
        return project
    }

    /**
     * Every project saved from now on by any repository of this program, as the object the editor
     * holds, so one editor sees another's saves; collectors keep the project they edit by its id.
     * A new collector first gets the project loaded or saved last (the one being edited).
     */
    override val editingProject: Flow<Project> get() = savedProjects

    /**
     * Saves [project] under its owner (this user when it has none). An invitation accepted since
     * [project] was loaded stays accepted, in the file and in [project].
     */
    suspend fun updateProject(project: Project, syncWithCloud: Boolean = true) = io {
        // An empty ownerId falls back to this user. For example, ownerId "" saved by user u1 goes
        // to users/u1/projects/<id>.json.
        val file = projectsDir(project.ownerId.ifEmpty { user.id }).resolve("${project.id}.json")
        if (file.exists()) {
            val accepted = jsonSerializer.decodeFromString(Project.serializer(), file.readText()).collaboratorHolder.collaborators
                .filter { it.status == CollaboratorStatus.Accepted }.map { it.email.lowercase() }
            // This assigns into the caller's object, so the caller sees the carried-over statuses
            // too.
            project.collaboratorHolder = project.collaboratorHolder.copy(collaborators = project.collaboratorHolder.collaborators.map {
                if (it.email.lowercase() in accepted) it.copy(status = CollaboratorStatus.Accepted) else it
            })
        }
        // Only the written copy gets the new lastModified. The emitted object is the caller's own
        // instance, so collectors keep the project the editor holds.
        write(file, Project.serializer(), project.copy(lastModified = System.currentTimeMillis())).also { savedProjects.tryEmit(project) }
    }

    suspend fun deleteProject(projectId: String) = io {
        // Only this user's copy and its log are removed. Invitations and other users' shared refs
        // stay.
        projectsDir(user.id).resolve("$projectId.json").delete()
        activityFile(user.id, projectId).delete()
        // Makes io return Unit instead of the Boolean from the last delete.
        Unit
    }

    suspend fun loadInvitations(userEmail: String): List<InvitationRef> = io { read(invitationsFile(userEmail), invitations) }

    /**
     * Replaces any earlier invitation for the same owner and project, so inviting twice leaves one
     * entry. Anything thrown inside comes back as an Err result.
     */
    suspend fun writeInvitation(inviteeEmail: String, invitation: InvitationRef): Result<Unit, Throwable> = runCatching {
        io {
            val file = invitationsFile(inviteeEmail)
            val others = read(file, invitations).filterNot { it.ownerId == invitation.ownerId && it.projectId == invitation.projectId }
            write(file, invitations, others + invitation)
        }
    }

    suspend fun loadSharedProjectRefs(userId: String): List<SharedProjectRef> = io { read(sharedFile(userId), sharedRefs) }

    suspend fun loadSharedProject(ownerId: String, projectId: String): Result<Project?, Throwable> = runCatching {
        // Gives Ok(null) when the owner has no such file. The check and the read run under one
        // lock.
        io { projectsDir(ownerId).resolve("$projectId.json").takeIf { it.exists() }?.let { readProject(ownerId, projectId) } }
            ?.also { savedProjects.tryEmit(it) }
    }

    /** Removes the invitation of [inviteeEmail] and adds the project to [userId]'s shared projects. */
    suspend fun acceptInvitation(userId: String, inviteeEmail: String, ownerId: String, projectId: String) = io {
        // The whole acceptance runs under the lock io holds, so no other io call sees it half
        // done.
        removeInvitation(inviteeEmail, ownerId, projectId)
        val file = sharedFile(userId)
        // Drops an earlier ref to the same project first, so accepting twice keeps a single entry.
        val refs = read(file, sharedRefs).filterNot { it.ownerId == ownerId && it.projectId == projectId }
        write(file, sharedRefs, refs + SharedProjectRef(ownerId, projectId))
        // The owner's collaborator list shows the invitee as accepted from now on.
        val projectFile = projectsDir(ownerId).resolve("$projectId.json")
        // When the owner's file is gone, only the invitation and the shared ref change.
        if (projectFile.exists()) {
            val project = readProject(ownerId, projectId)
            project.collaboratorHolder = project.collaboratorHolder.copy(collaborators = project.collaboratorHolder.collaborators.map {
                if (it.email.equals(inviteeEmail, ignoreCase = true)) it.copy(status = CollaboratorStatus.Accepted) else it
            })
            // Unlike updateProject, this leaves lastModified alone and emits nothing.
            write(projectFile, Project.serializer(), project)
        }
    }

    suspend fun declineInvitation(inviteeEmail: String, ownerId: String, projectId: String) = io {
        removeInvitation(inviteeEmail, ownerId, projectId)
    }

    suspend fun writeActivityLogEntry(ownerId: String, projectId: String, entry: ActivityLogEntry) = io {
        val file = activityFile(ownerId, projectId)
        // Appends by rewriting the whole list. The lock keeps two appends from losing one.
        write(file, activityLog, read(file, activityLog) + entry)
    }

    suspend fun loadActivityLog(ownerId: String, projectId: String): List<ActivityLogEntry> =
        io { read(activityFile(ownerId, projectId), activityLog) }

    suspend fun clearActivityLog(ownerId: String, projectId: String) = io {
        val file = activityFile(ownerId, projectId)
        // Passes when no file exists or the delete worked. Otherwise check throws
        // IllegalStateException.
        check(!file.exists() || file.delete()) { "The activity log could not be deleted" }
    }

    /**
     * Called only inside io, where the lock is already held. The Mutex is not reentrant, so this
     * must not take it again.
     */
    private fun removeInvitation(inviteeEmail: String, ownerId: String, projectId: String) {
        val file = invitationsFile(inviteeEmail)
        write(file, invitations, read(file, invitations).filterNot { it.ownerId == ownerId && it.projectId == projectId })
    }

    private fun readProject(ownerId: String, projectId: String): Project =
        jsonSerializer.decodeFromString(Project.serializer(), projectsDir(ownerId).resolve("$projectId.json").readText())

    /**
     * A missing file reads as an empty list, while a file that doesn't decode with serializer
     * throws.
     */
    private fun <T> read(file: File, serializer: KSerializer<List<T>>): List<T> =
        if (file.exists()) jsonSerializer.decodeFromString(serializer, file.readText()) else emptyList()

    private fun <T> write(file: File, serializer: KSerializer<T>, value: T) {
        // Creates the user, activity or invitations folders on first write.
        file.parentFile.mkdirs()
        file.writeText(jsonSerializer.encodeToString(serializer, value))
    }

    private fun key(id: String) = URLEncoder.encode(id, Charsets.UTF_8)
    private fun projectsDir(userId: String) = store.resolve("users/${key(userId)}/projects")
    private fun sharedFile(userId: String) = store.resolve("users/${key(userId)}/shared.json")
    private fun activityFile(ownerId: String, projectId: String) = store.resolve("users/${key(ownerId)}/activity/$projectId.json")
    private fun invitationsFile(email: String) = store.resolve("invitations/${key(email.lowercase())}.json")

    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { lock.withLock { block() } }

    private companion object {
        /**
         * Lives in the companion so that all instances share it, just as they share the files.
         */
        val lock = Mutex()
        /**
         * The replay of 1 gives a new collector the last project. With 16 extra slots and
         * DROP_OLDEST, tryEmit never suspends or fails, and slow collectors lose the oldest
         * projects first.
         */
        val savedProjects = MutableSharedFlow<Project>(replay = 1, extraBufferCapacity = 16, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        val invitations = ListSerializer(InvitationRef.serializer())
        val sharedRefs = ListSerializer(SharedProjectRef.serializer())
        val activityLog = ListSerializer(ActivityLogEntry.serializer())
    }
}
