/*
 * The MVI contract for a mobile deployment screen: an immutable State snapshot, the Event values a
 * view sends in, and one-off Effect values sent back out. State keeps Android and iOS configs
 * apart and tracks two file uploads, deployment status and a build log.
 */
package io.zaltabex.presentation.mobiledeployment.viewmodel

import io.zaltabex.domain.mobiledeployment.model.AndroidDeploymentConfig
import io.zaltabex.domain.mobiledeployment.model.DeploymentStatus
import io.zaltabex.domain.mobiledeployment.model.IosDeploymentConfig
import io.zaltabex.domain.mobiledeployment.model.MobileDeploymentTab
import io.zaltabex.domain.mobiledeployment.model.UploadState
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent
import io.github.vinceglb.filekit.core.PlatformFile

interface MobileDeploymentContract {

    /**
     * Every field has a default, so State() is a valid start: Android tab, idle uploads and
     * deployment, empty log.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val activeTab: MobileDeploymentTab = MobileDeploymentTab.Android,
        val androidConfig: AndroidDeploymentConfig = AndroidDeploymentConfig(),
        val iosConfig: IosDeploymentConfig = IosDeploymentConfig(),
        val serviceAccountUploadState: UploadState = UploadState.Idle,
        val apiKeyUploadState: UploadState = UploadState.Idle,
        val deploymentStatus: DeploymentStatus = DeploymentStatus.Idle,
        val buildLog: List<String> = emptyList(),
        val builtAabPath: String? = null,
        val signingAlias: String = "",
        val signingKeystorePassword: String = "",
        val signingKeyPassword: String = "",
    ) : BaseState

    sealed interface Event : UIEvent {
        data class OnTabChanged(val tab: MobileDeploymentTab) : Event
        /**
         * Config events carry a whole replacement object rather than a single changed field.
         */
        data class OnAndroidConfigChanged(val config: AndroidDeploymentConfig) : Event
        data class OnIosConfigChanged(val config: IosDeploymentConfig) : Event
        /**
         * The two picked-file events match the two upload-state fields in State.
         */
        data class OnServiceAccountFilePicked(val file: PlatformFile) : Event
        data class OnApiKeyFilePicked(val file: PlatformFile) : Event
        /**
         * These carry no payload, so they are data objects.
         */
        data object OnDeployAndroid : Event
        data object OnDeployIos : Event
        data object OnStopDeployment : Event
        data object OnDownloadAab : Event
    }

    /**
     * ShowMessage carries text and SaveProject carries no data.
     */
    sealed interface Effect : UIEffect {
        data class ShowMessage(val message: String) : Effect
        data object SaveProject : Effect
    }
}
