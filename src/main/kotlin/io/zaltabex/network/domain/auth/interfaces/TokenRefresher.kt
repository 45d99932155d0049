package io.zaltabex.network.domain.auth.interfaces

/** Gets a new access token for the kept session; null when that is not possible. */
interface TokenRefresher {
    suspend fun refresh(): String?
}
