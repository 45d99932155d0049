package io.zaltabex.domain.project

import com.github.michaelbull.result.getOrThrow
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry

/** The project [projectId] that [ownerId] shares with the signed-in user. */
data class LoadSharedProjectParams(val ownerId: String, val projectId: String)

/** Adds [entry] to the activity log of the project [projectId] of [ownerId]. */
data class WriteActivityLogEntryParams(val ownerId: String, val projectId: String, val entry: ActivityLogEntry)

/** Loads another user's project; null when the owner has no such project. */
class LoadSharedProjectUseCase(private val repository: ProjectRepositoryImpl) : UseCaseInOut<LoadSharedProjectParams, Project?>() {
    override val block: suspend (LoadSharedProjectParams) -> Project? = {
        repository.loadSharedProject(it.ownerId, it.projectId).getOrThrow { e -> e as? Exception ?: IllegalStateException(e) }
    }
}

/** Writes one entry of a project's activity log. */
class WriteActivityLogEntryUseCase(private val repository: ProjectRepositoryImpl) : UseCaseIn<WriteActivityLogEntryParams>() {
    override val block: suspend (WriteActivityLogEntryParams) -> Unit = {
        repository.writeActivityLogEntry(it.ownerId, it.projectId, it.entry)
    }
}
