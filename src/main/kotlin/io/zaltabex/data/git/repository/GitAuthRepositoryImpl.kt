/*
 * Implements Git sign-in for GitHub and GitLab on top of a remote data source: it starts an OAuth
 * device flow, polls for the access token, fetches the signed-in user and lists repositories. Each
 * call builds its endpoint from the host getters in the companion, passes the client credentials
 * given to the constructor, and wraps the data source call in runCatching, so failures come back
 * as Result.failure. Callers start a flow first, then pass its device code and interval to the
 * matching poll method. The returned token then feeds the validate and repository calls.
 */
package io.zaltabex.data.git.repository

import io.zaltabex.data.git.source.remote.GitRemoteDataSource
import io.zaltabex.domain.git.interfaces.IGitAuthRepository
import io.zaltabex.domain.git.model.DeviceFlowState
import io.zaltabex.domain.git.model.GitHubRepo
import io.zaltabex.domain.git.model.GitHubUser
import io.zaltabex.domain.git.model.GitLabRepo
import io.zaltabex.domain.git.model.GitProvider
import io.zaltabex.domain.git.model.RemoteUser
import kotlinx.coroutines.delay

/**
 * Implementación de IGitAuthRepository usando Device Flow (OAuth2).
 * Recibe los CLIENT_IDs por constructor.
 *
 * Endpoints:
 *   - GitHub: https://github.com/login/device/code
 *   - GitLab: https://gitlab.com/oauth/authorize_device
 */
public class GitAuthRepositoryImpl(
    private val dataSource: GitRemoteDataSource,
    private val githubClientId: String,
    private val gitlabClientId: String,
    private val gitlabClientSecret: String
) : IGitAuthRepository {

    /**
     * Host-based values are getters rather than stored vals, so each request reads the current
     * host setting instead of one captured when the class loads.
     */
    companion object {
        // The hosts come from settings (see GitHostUrls.kt), the public ones by default.
        private val GITHUB_AUTH get() = gitHubUrl()
        private val GITHUB_API get() = gitHubApiUrl()
        private const val GITHUB_ACCEPT = "application/vnd.github.v3+json"
        private const val DEVICE_GRANT = "urn:ietf:params:oauth:grant-type:device_code"
        private val GITLAB_AUTH get() = "${gitLabUrl()}/oauth"
        private val GITLAB_API get() = "${gitLabUrl()}/api/v4"
    }

    override suspend fun startGitHubDeviceFlow(): Result<DeviceFlowState> = runCatching {
        val r = dataSource.startGitHubDeviceFlow(
            url = "$GITHUB_AUTH/login/device/code",
            clientId = githubClientId,
            scope = "repo,user:email"
        )
        // Maps the response into the provider-neutral state that the caller shows to the user and
        // later hands back to polling.
        DeviceFlowState(r.userCode, r.deviceCode, r.verificationUri, r.interval)
    }

    override suspend fun pollGitHubToken(deviceCode: String, intervalSeconds: Int): Result<String> = runCatching {
        // Hasta 60 intentos, uno por intervalo
        repeat(60) {
            // Waits before each request, so the first poll comes one interval after the start;
            // with 60 attempts and an interval of 5, the loop gives up after at least 300 seconds.
            delay(intervalSeconds * 1_000L)
            val r = dataSource.pollGitHubToken(
                url = "$GITHUB_AUTH/login/oauth/access_token",
                clientId = githubClientId,
                deviceCode = deviceCode,
                grantType = DEVICE_GRANT
            )
            when {
                // Because repeat and runCatching are inline, returning here leaves the whole
                // method, and the token becomes the success value.
                r.accessToken != null -> return Result.success(r.accessToken)
                r.error == "authorization_pending" -> Unit
                // On slow_down, the interval GitHub reports is added as an extra wait on top of
                // the fixed one; intervalSeconds itself stays the same for later rounds.
                r.error == "slow_down" -> delay(r.interval * 1_000L)
                r.error == "expired_token" -> throw IllegalStateException("El código expiró.")
                r.error == "access_denied" -> throw IllegalStateException("Acceso denegado.")
                // Any other error code ends polling with the raw code as its message; a response
                // with neither a token nor an error just loops again.
                r.error != null -> throw IllegalStateException(r.error)
            }
        }
        // Reached only after all 60 attempts end without a token or error, and runCatching turns
        // it into a failure.
        throw IllegalStateException("Tiempo de espera agotado.")
    }

    override suspend fun validateGitHubToken(token: String): Result<GitHubUser> = runCatching {
        dataSource.getGitHubUser(
            url = "$GITHUB_API/user",
            authorization = "Bearer $token",
            accept = GITHUB_ACCEPT
        )
    }

    /**
     * Returns at most 50 repositories from one page, most recently updated first, covering owned,
     * collaborator and organization repos; further pages are not requested.
     */
    override suspend fun getGitHubRepositories(token: String): Result<List<GitHubRepo>> = runCatching {
        dataSource.getGitHubRepositories(
            url = "$GITHUB_API/user/repos?sort=updated&per_page=50&affiliation=owner,collaborator,organization_member",
            authorization = "Bearer $token",
            accept = GITHUB_ACCEPT
        )
    }

    // ---------------- GitLab ----------------

    override suspend fun startGitLabDeviceFlow(): Result<DeviceFlowState> = runCatching {
        // GitLab's flow also sends the client secret and asks for the api scope.
        val r = dataSource.startGitLabDeviceFlow(
            url = "$GITLAB_AUTH/authorize_device",
            clientId = gitlabClientId,
            clientSecret = gitlabClientSecret,
            scope = "api"
        )
        DeviceFlowState(r.userCode, r.deviceCode, r.verificationUri, r.interval)
    }

    override suspend fun pollGitLabToken(deviceCode: String, intervalSeconds: Int): Result<String> = runCatching {
        repeat(60) {
            delay(intervalSeconds * 1_000L)
            val r = dataSource.pollGitLabToken(
                url = "$GITLAB_AUTH/token",
                clientId = gitlabClientId,
                clientSecret = gitlabClientSecret,
                deviceCode = deviceCode,
                grantType = DEVICE_GRANT
            )
            when {
                r.accessToken != null -> return Result.success(r.accessToken)
                r.error == "authorization_pending" -> Unit
                // Here slow_down waits twice the reported interval, for example 10 seconds for an
                // interval of 5, before the next round's normal delay.
                r.error == "slow_down" -> delay(r.interval * 2_000L)
                r.error == "expired_token" -> throw IllegalStateException("El código expiró.")
                r.error == "access_denied" -> throw IllegalStateException("Acceso denegado.")
                r.error != null -> throw IllegalStateException(r.error)
            }
        }
        throw IllegalStateException("Tiempo de espera agotado.")
    }

    override suspend fun validateGitLabToken(token: String): Result<RemoteUser> = runCatching {
        val u = dataSource.getGitLabUser(url = "$GITLAB_API/user", authorization = "Bearer $token")
        // Converts GitLab's user into the shared RemoteUser tagged GITLAB, whereas the GitHub
        // check returns its own user type as is.
        RemoteUser(u.username, u.name, u.email, GitProvider.GITLAB)
    }

    override suspend fun getGitLabRepositories(token: String): Result<List<GitLabRepo>> = runCatching {
        // Asks for up to 50 projects the token's user is a member of, most recently active first;
        // simple=true requests GitLab's reduced project fields.
        dataSource.getGitLabRepositories(
            url = "$GITLAB_API/projects?membership=true&order_by=last_activity_at&per_page=50&simple=true",
            authorization = "Bearer $token"
        )
    }
}
