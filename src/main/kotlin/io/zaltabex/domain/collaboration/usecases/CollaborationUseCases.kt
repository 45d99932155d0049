/*
 * Groups five use cases, three for managing collaborators and two for the project activity log,
 * into one data class passed around as a single value.
 */
package io.zaltabex.domain.collaboration.usecases

import io.zaltabex.domain.project.ClearActivityLogUseCase
import io.zaltabex.domain.project.LoadActivityLogUseCase

data class CollaborationUseCases(
    val inviteCollaborator: InviteCollaboratorUseCase,
    val removeCollaborator: RemoveCollaboratorUseCase,
    val updateCollaboratorRole: UpdateCollaboratorRoleUseCase,
    val loadActivityLog: LoadActivityLogUseCase,
    val clearActivityLog: ClearActivityLogUseCase,
)
