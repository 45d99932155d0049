package io.zaltabex.domain.project

import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry

/** The activity log of [projectId] of [ownerId]. */
data class LoadActivityLogParams(val ownerId: String, val projectId: String)

data class ClearActivityLogParams(val ownerId: String, val projectId: String)

/** Loads a project's activity log, newest entry first. */
class LoadActivityLogUseCase(private val projectRepo: ProjectRepositoryImpl) :
    UseCaseInOut<LoadActivityLogParams, List<ActivityLogEntry>>() {
    override val block: suspend (LoadActivityLogParams) -> List<ActivityLogEntry> = { params ->
        projectRepo.loadActivityLog(params.ownerId, params.projectId).sortedByDescending { it.timestamp }
    }
}

/** Deletes every entry of a project's activity log. */
class ClearActivityLogUseCase(private val projectRepo: ProjectRepositoryImpl) : UseCaseIn<ClearActivityLogParams>() {
    override val block: suspend (ClearActivityLogParams) -> Unit = { params ->
        projectRepo.clearActivityLog(params.ownerId, params.projectId)
    }
}
