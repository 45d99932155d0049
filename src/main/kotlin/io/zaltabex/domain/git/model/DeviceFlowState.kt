package io.zaltabex.domain.git.model

/**
 * A device-flow sign-in in progress: the code the user types at [verificationUri], and the
 * [deviceCode] polled every [interval] seconds until the token arrives.
 */
data class DeviceFlowState(
    val userCode: String,
    val deviceCode: String,
    val verificationUri: String,
    val interval: Int,
)
