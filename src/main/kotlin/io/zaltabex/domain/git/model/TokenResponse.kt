package io.zaltabex.domain.git.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response từ polling token endpoint.
 */
@Serializable
data class TokenResponse(
    @SerialName("access_token")       val accessToken: String?   = null,
    val error: String?                                           = null,
    @SerialName("error_description")  val errorDescription: String? = null,
    val interval: Int                                            = 5
)
