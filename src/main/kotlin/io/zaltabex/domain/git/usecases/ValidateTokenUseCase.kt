/*
 * Validates an access token against GitHub or GitLab, as chosen by the request's provider, and
 * returns the authenticated user together with that provider's repositories. A failed validation
 * throws, while a failed repository listing only yields an empty list.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitAuthRepository
import io.zaltabex.domain.git.model.GitProvider
import io.zaltabex.domain.git.model.RemoteUser
import io.zaltabex.domain.git.model.ValidateTokenRequest
import io.zaltabex.domain.git.model.ValidateTokenResult

@Suppress("NewApi")
open class ValidateTokenUseCase(
    private val repository: IGitAuthRepository,
) : UseCaseInOut<ValidateTokenRequest, ValidateTokenResult>() {
    override val block: suspend (ValidateTokenRequest) -> ValidateTokenResult = { request ->
        when (request.provider) {
            GitProvider.GITHUB -> {
                val ghUser = repository.validateGitHubToken(request.token).getOrThrow()
                val repos = repository.getGitHubRepositories(request.token).getOrDefault(emptyList())
                // The GitHub user is mapped into the shared RemoteUser, with the login standing in
                // as the name when no name is returned.
                val user = RemoteUser(
                    login = ghUser.login,
                    name = ghUser.name ?: ghUser.login,
                    email = ghUser.email,
                    provider = GitProvider.GITHUB,
                )
                ValidateTokenResult(user = user, gitHubRepos = repos)
            }
            GitProvider.GITLAB -> {
                val glUser = repository.validateGitLabToken(request.token).getOrThrow()
                val repos = repository.getGitLabRepositories(request.token).getOrDefault(emptyList())
                // The GitLab validation result is used directly as the user, and only the GitLab
                // repository list is filled.
                ValidateTokenResult(user = glUser, gitLabRepos = repos)
            }
            // A request with provider OTHER fails with IllegalStateException.
            GitProvider.OTHER -> error("Token validation not supported for OTHER provider")
        }
    }
}
