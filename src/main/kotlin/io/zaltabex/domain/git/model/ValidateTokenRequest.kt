/*
 * Pairs a token string with its GitProvider in one value.
 */
package io.zaltabex.domain.git.model

data class ValidateTokenRequest(
    val token: String,
    val provider: GitProvider
)
