/*
 * Models deployment progress as one of four states, and only Idle carries no text.
 */
package io.zaltabex.domain.mobiledeployment.model

sealed interface DeploymentStatus {
    data object Idle : DeploymentStatus

    data class InProgress(val step: String) : DeploymentStatus

    data class Success(val message: String) : DeploymentStatus

    data class Failure(val message: String) : DeploymentStatus
}
