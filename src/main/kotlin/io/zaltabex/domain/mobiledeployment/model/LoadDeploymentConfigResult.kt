/*
 * Groups the Android and iOS configs, both upload states, and the signing alias and its two
 * passwords into one value.
 */
package io.zaltabex.domain.mobiledeployment.model

data class LoadDeploymentConfigResult(
    val androidConfig: AndroidDeploymentConfig,
    val iosConfig: IosDeploymentConfig,
    val serviceAccountUploadState: UploadState,
    val apiKeyUploadState: UploadState,
    val signingAlias: String,
    val signingKeystorePassword: String,
    val signingKeyPassword: String,
)
