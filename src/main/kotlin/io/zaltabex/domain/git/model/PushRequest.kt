package io.zaltabex.domain.git.model

/**
 * Holds the token; data-class toString prints it, so avoid logging instances.
 */
data class PushRequest(
    val remoteUrl: String,
    val token: String,
    /** Whose token it is: GitLab takes it as the password of user `oauth2`. */
    val provider: GitProvider = GitProvider.GITHUB,
)
