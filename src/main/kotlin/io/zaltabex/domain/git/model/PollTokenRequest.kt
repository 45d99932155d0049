package io.zaltabex.domain.git.model

/** Input for polling the token endpoint during Device Flow. */
data class PollTokenRequest(
    val deviceCode: String,
    val intervalSeconds: Int,
)
