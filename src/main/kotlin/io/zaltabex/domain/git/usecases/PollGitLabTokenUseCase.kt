/*
 * Runs one GitLab token poll through the auth repository, in the same way as the GitHub poll use
 * case.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitAuthRepository
import io.zaltabex.domain.git.model.PollTokenRequest

open class PollGitLabTokenUseCase(
    private val repository: IGitAuthRepository,
) : UseCaseInOut<PollTokenRequest, String>() {

    /**
     * deviceCode and intervalSeconds pass through unchecked, and a failed result is rethrown by
     * getOrThrow.
     */
    override val block: suspend (PollTokenRequest) -> String = { request ->
        repository.pollGitLabToken(request.deviceCode, request.intervalSeconds).getOrThrow()
    }
}
