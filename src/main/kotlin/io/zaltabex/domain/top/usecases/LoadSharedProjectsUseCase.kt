/*
 * Lists projects shared with a user by fetching their shared-project references, then loading each
 * from its owner.
 */
package io.zaltabex.domain.top.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.top.interfaces.ICollaborationRepository
import io.zaltabex.domain.top.model.LoadSharedProjectsRequest

open class LoadSharedProjectsUseCase(
    private val repository: ICollaborationRepository,
) : UseCaseInOut<LoadSharedProjectsRequest, List<Project>>() {

    /**
     * Loads run one after another, one per reference. mapNotNull drops null results, so 3 refs
     * with one missing project yield 2 projects.
     */
    override val block: suspend (LoadSharedProjectsRequest) -> List<Project> = { request: LoadSharedProjectsRequest ->
        repository.loadSharedProjectRefs(request.userId).mapNotNull { ref ->
            repository.loadSharedProject(ref.ownerId, ref.projectId)
        }
    }
}
