package io.zaltabex.domain.git.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response from the device-code endpoint (GitHub and GitLab use the same field names).
 */
@Serializable
data class DeviceCodeResponse(
    @SerialName("device_code") val deviceCode: String,
    @SerialName("user_code") val userCode: String,
    @SerialName("verification_uri") val verificationUri: String,
    val interval: Int = 5,
)
