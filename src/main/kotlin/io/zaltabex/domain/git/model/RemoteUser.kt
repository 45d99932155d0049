/*
 * Identifies a user on a remote Git provider; the email may be null.
 */
package io.zaltabex.domain.git.model

data class RemoteUser(
    val login: String,
    val name: String,
    val email: String?,
    val provider: GitProvider,
)
