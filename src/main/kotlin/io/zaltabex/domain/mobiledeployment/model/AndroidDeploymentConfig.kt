/*
 * Android release settings, defaulting to Internal track, versionCode 1, version 1.0.0.
 */
package io.zaltabex.domain.mobiledeployment.model

data class AndroidDeploymentConfig(
    val track: GooglePlayTrack = GooglePlayTrack.Internal,
    val versionCode: Int = 1,
    val versionName: String = "1.0.0",
    val releaseNotes: String = "",
)
