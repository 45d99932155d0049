package io.zaltabex.domain.top.usecases

import io.zaltabex.domain.project.CreateProjectUseCase
import io.zaltabex.domain.project.DeleteProjectUseCase
import io.zaltabex.domain.project.LoadProjectListUseCase
import io.zaltabex.domain.project.LoadProjectUseCase
import io.zaltabex.domain.project.UpdateProjectUseCase

/**
 * A group of use cases used in top page.
 */
data class TopScreenUseCases(
    val createProject: CreateProjectUseCase,
    val deleteProject: DeleteProjectUseCase,
    val loadProject: LoadProjectUseCase,
    val loadProjectList: LoadProjectListUseCase,
    val updateProject: UpdateProjectUseCase,
    val loadInvitations: LoadInvitationsUseCase,
    val loadSharedProjects: LoadSharedProjectsUseCase,
    val acceptInvitation: AcceptInvitationUseCase,
    val declineInvitation: DeclineInvitationUseCase,
    val observeSettings: ObserveSettingsUseCase,
)
