package io.zaltabex.domain.platform.model

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.platform.PlatformHolder

/**
 * Wrapper for [UpdatePlatformUseCase] to manage the update
 * of platform-related parameters using a single UseCase.
 *
 * @property project [Project] object to be updated.
 * @property platformHolder [PlatformHolder] object to update the project.
 */
data class UpdatePlatformRequest(
    val project: Project,
    val platformHolder: PlatformHolder
)
