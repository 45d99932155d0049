/*
 * Use cases that each forward a single call to ProjectRepositoryImpl: creating a project from a
 * name and package name, deleting, loading, listing project ids and updating. None adds logic of
 * its own, so results, failures and persistence all come from the repository.
 */
package io.zaltabex.domain.project

import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.UseCaseOut
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.project.model.CreateProjectRequest
import io.zaltabex.domain.project.model.UpdateProjectRequest

class CreateProjectUseCase(private val repository: ProjectRepositoryImpl) : UseCaseInOut<CreateProjectRequest, Project>() {
    override val block: suspend (CreateProjectRequest) -> Project = { repository.createProject(it.projectName, it.packageName) }
}

class DeleteProjectUseCase(private val repository: ProjectRepositoryImpl) : UseCaseIn<String>() {
    override val block: suspend (String) -> Unit = { repository.deleteProject(it) }
}

class LoadProjectUseCase(private val repository: ProjectRepositoryImpl) : UseCaseInOut<String, Project>() {
    override val block: suspend (String) -> Project = { repository.loadProject(it) }
}

class LoadProjectListUseCase(private val repository: ProjectRepositoryImpl) : UseCaseOut<List<String>>() {
    override val block: suspend () -> List<String> = { repository.loadProjectIdList() }
}

class UpdateProjectUseCase(val repository: ProjectRepositoryImpl) : UseCaseIn<UpdateProjectRequest>() {
    /**
     * syncWithCloud defaults to true in UpdateProjectRequest, so a request that doesn't set it
     * also asks the repository to sync.
     */
    override val block: suspend (UpdateProjectRequest) -> Unit = { repository.updateProject(it.project, it.syncWithCloud) }
}
