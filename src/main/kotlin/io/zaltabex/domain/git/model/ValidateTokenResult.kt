/*
 * Pairs a remote user with GitHub and GitLab repo lists, empty by default.
 */
package io.zaltabex.domain.git.model

data class ValidateTokenResult(
    val user: RemoteUser,
    val gitHubRepos: List<GitHubRepo> = emptyList(),
    val gitLabRepos: List<GitLabRepo> = emptyList()
)
