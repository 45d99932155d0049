/*
 * Holds the string keys under which the repository path, author identity, remote URL and the
 * GitHub and GitLab tokens are stored.
 */
package io.zaltabex.domain.git.model

object GitStorageKeys {
    const val KEY_GIT_REPO_PATH = "git_repo_path"
    const val KEY_GIT_AUTHOR_NAME = "git_author_name"
    const val KEY_GIT_AUTHOR_EMAIL = "git_author_email"
    const val KEY_GITHUB_TOKEN = "github_token"
    const val KEY_GIT_REMOTE_URL = "git_remote_url"
    const val KEY_GITLAB_TOKEN = "gitlab_token"
}
