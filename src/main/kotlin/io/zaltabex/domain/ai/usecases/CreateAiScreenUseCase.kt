package io.zaltabex.domain.ai.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.ai.interfaces.ILlmRepository
import io.zaltabex.domain.ai.model.CreateAiScreenRequest
import io.zaltabex.domain.ai.model.CreateScreenResponse

open class CreateAiScreenUseCase(
    private val llmRepository: ILlmRepository,
) : UseCaseInOut<CreateAiScreenRequest, CreateScreenResponse>() {
    /**
     * The request is the receiver of with(), so its fields pass unchanged to the repository. Nothing
     * is validated or retried here; retryCount is only passed along.
     */
    override val block: suspend (CreateAiScreenRequest) -> CreateScreenResponse = { request ->
        with(request) {
            llmRepository.createScreen(
                kmAuthUser = kmAuthUser,
                promptString = promptString,
                retryCount = retryCount,
                requestId = requestId,
                screenName = screenName,
                projectContext = projectContext
            )
        }
    }
}
