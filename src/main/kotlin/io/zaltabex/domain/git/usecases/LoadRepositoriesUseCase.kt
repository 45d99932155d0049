/*
 * Fetches the repository list for the provider named in the request, using its token, and returns
 * a result that fills only that provider's field.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitAuthRepository
import io.zaltabex.domain.git.model.GitProvider
import io.zaltabex.domain.git.model.LoadReposRequest
import io.zaltabex.domain.git.model.LoadReposResult

open class LoadRepositoriesUseCase(
    private val repository: IGitAuthRepository,
) : UseCaseInOut<LoadReposRequest, LoadReposResult>() {
    override val block: suspend (LoadReposRequest) -> LoadReposResult = { req ->
        when (req.provider) {
            // getOrThrow turns a failed lookup into an exception thrown out of the block, so no
            // partial result is returned.
            GitProvider.GITHUB -> LoadReposResult(gitHubRepos = repository.getGitHubRepositories(req.token).getOrThrow())
            GitProvider.GITLAB -> LoadReposResult(gitLabRepos = repository.getGitLabRepositories(req.token).getOrThrow())
            // No repository call is made for OTHER, so the result keeps its default values.
            GitProvider.OTHER -> LoadReposResult()
        }
    }
}
