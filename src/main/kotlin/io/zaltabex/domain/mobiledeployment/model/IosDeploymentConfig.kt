/*
 * Holds the iOS deployment settings; every field has a default, so an empty config means version
 * 1.0.0, build 1 and blank strings.
 */
package io.zaltabex.domain.mobiledeployment.model

data class IosDeploymentConfig(
    val apiKeyId: String = "",
    val apiIssuerId: String = "",
    val teamId: String = "",
    val versionName: String = "1.0.0",
    val buildNumber: Int = 1,
    val releaseNotes: String = "",
)
