package io.zaltabex.domain.git.model

/**
 * Holds the token; data-class toString prints it, so avoid logging instances.
 */
data class PushRequest(
    val remoteUrl: String,
    val token: String,
)
