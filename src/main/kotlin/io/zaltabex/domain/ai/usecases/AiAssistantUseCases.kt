package io.zaltabex.domain.ai.usecases

/**
 * Bundles the architecture and screen-creation use cases into one data-class holder, with the
 * request that lists a new app's screen prompts.
 */
data class AiAssistantUseCases(
    val prepareArchitecture: PrepareArchitectureUseCase,
    val createScreen: CreateAiScreenUseCase,
    val createScreenPrompts: CreateScreenPromptsUseCase,
)
