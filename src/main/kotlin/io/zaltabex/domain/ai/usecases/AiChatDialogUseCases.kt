/*
 * Pairs the project-update use case with the AI tool-request use case.
 */
package io.zaltabex.domain.ai.usecases

import io.zaltabex.domain.project.UpdateProjectUseCase

data class AiChatDialogUseCases(
    val updateProject: UpdateProjectUseCase,
    val handleAiToolRequest: HandleAiToolRequestUseCase
)
