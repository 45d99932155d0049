/*
 * Suspending contract for GitHub and GitLab sign-in: each provider offers the same steps (start a
 * device flow, poll with its device code and interval, validate a token, list repositories), all
 * wrapped in Result.
 */
package io.zaltabex.domain.git.interfaces

import io.zaltabex.domain.git.model.DeviceFlowState
import io.zaltabex.domain.git.model.GitHubRepo
import io.zaltabex.domain.git.model.GitHubUser
import io.zaltabex.domain.git.model.GitLabRepo
import io.zaltabex.domain.git.model.RemoteUser

interface IGitAuthRepository {
    suspend fun startGitHubDeviceFlow(): Result<DeviceFlowState>
    suspend fun pollGitHubToken(deviceCode: String, intervalSeconds: Int): Result<String>
    suspend fun validateGitHubToken(token: String): Result<GitHubUser>
    suspend fun getGitHubRepositories(token: String): Result<List<GitHubRepo>>
    suspend fun startGitLabDeviceFlow(): Result<DeviceFlowState>
    suspend fun pollGitLabToken(deviceCode: String, intervalSeconds: Int): Result<String>
    /**
     * GitLab validation returns the generic RemoteUser, while GitHub's returns GitHubUser.
     */
    suspend fun validateGitLabToken(token: String): Result<RemoteUser>
    suspend fun getGitLabRepositories(token: String): Result<List<GitLabRepo>>
}
