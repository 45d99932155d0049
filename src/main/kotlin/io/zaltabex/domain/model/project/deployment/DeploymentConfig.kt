package io.zaltabex.domain.model.project.deployment

import kotlinx.serialization.Serializable

/** Holds the project's mobile deployment settings; the deployment repository replaces [config] whole. */
@Serializable
class DeploymentConfigHolder(var config: DeploymentConfig = DeploymentConfig())

/** Release settings of both stores, saved with the project. */
@Serializable
data class DeploymentConfig(
    val android: AndroidDeploymentStorageConfig = AndroidDeploymentStorageConfig(),
    val ios: IosDeploymentStorageConfig = IosDeploymentStorageConfig(),
)

/**
 * Google Play settings as stored: [track] is the track's API value ("internal", "alpha", "open",
 * "production"); the paths are cloud storage paths, empty while nothing was uploaded.
 */
@Serializable
data class AndroidDeploymentStorageConfig(
    val track: String = "internal",
    val versionCode: Int = 1,
    val versionName: String = "1.0.0",
    val releaseNotes: String = "",
    val serviceAccountGcsPath: String = "",
    val keystoreGcsPath: String = "",
    val keystorePassword: String = "",
    val keyPassword: String = "",
)

/** App Store Connect settings as stored; the paths are cloud storage paths, empty while unset. */
@Serializable
data class IosDeploymentStorageConfig(
    val apiKeyId: String = "",
    val apiIssuerId: String = "",
    val teamId: String = "",
    val versionName: String = "1.0.0",
    val buildNumber: Int = 1,
    val releaseNotes: String = "",
    val apiKeyGcsPath: String = "",
)
