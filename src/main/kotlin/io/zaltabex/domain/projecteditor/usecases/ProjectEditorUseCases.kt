/*
 * Groups the four project use cases the editor relies on into one value, so they can be passed or
 * injected together as a single dependency.
 */
package io.zaltabex.domain.projecteditor.usecases

import io.zaltabex.domain.project.LoadProjectUseCase
import io.zaltabex.domain.project.LoadSharedProjectUseCase
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.WriteActivityLogEntryUseCase

data class ProjectEditorUseCases(
    val loadProject: LoadProjectUseCase,
    val loadSharedProject: LoadSharedProjectUseCase,
    val updateProject: UpdateProjectUseCase,
    val writeActivityLogEntry: WriteActivityLogEntryUseCase
)
