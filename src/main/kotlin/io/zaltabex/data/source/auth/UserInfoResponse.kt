package io.zaltabex.data.source.auth

import kotlinx.serialization.Serializable

/**
 * User info response model holding the user's email and name.
 */
@Serializable
data class UserInfoResponse(
    val email: String? = null,
    val name: String? = null,
)
