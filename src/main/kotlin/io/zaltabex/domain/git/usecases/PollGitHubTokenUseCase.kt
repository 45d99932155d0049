/*
 * Runs one GitHub token poll through the auth repository for a device code request.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitAuthRepository
import io.zaltabex.domain.git.model.PollTokenRequest

open class PollGitHubTokenUseCase(
    private val repository: IGitAuthRepository,
) : UseCaseInOut<PollTokenRequest, String>() {

    /**
     * getOrThrow rethrows the repository's failure, so callers see it as an exception instead of a
     * result.
     */
    override val block: suspend (PollTokenRequest) -> String = { request ->
        repository.pollGitHubToken(request.deviceCode, request.intervalSeconds).getOrThrow()
    }
}
