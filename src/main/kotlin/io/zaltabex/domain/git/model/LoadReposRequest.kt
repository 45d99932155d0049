package io.zaltabex.domain.git.model

/** Loading repositories from a provider API. */
data class LoadReposRequest(
    val token: String,
    val provider: GitProvider
)
