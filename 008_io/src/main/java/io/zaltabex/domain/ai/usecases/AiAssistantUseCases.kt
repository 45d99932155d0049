package io.zaltabex.domain.ai.usecases

/**
 * Bundles the architecture and screen-creation use cases into one data-class holder.
 */
data class AiAssistantUseCases(
    val prepareArchitecture: PrepareArchitectureUseCase,
    val createScreen: CreateAiScreenUseCase
)
