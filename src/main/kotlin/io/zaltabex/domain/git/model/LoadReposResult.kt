/*
 * Holds loaded repositories in separate GitHub and GitLab lists, each empty by default.
 */
package io.zaltabex.domain.git.model

data class LoadReposResult(
    val gitHubRepos: List<GitHubRepo> = emptyList(),
    val gitLabRepos: List<GitLabRepo> = emptyList()
)
