/*
 * Declares the toolbar's contract: State is the snapshot the toolbar renders, Event values carry
 * toolbar actions such as device selection, preview checks and runs, code download and focus
 * requests, and Effect carries one-off status bar updates.
 */
package io.zaltabex.presentation.toolbar.viewmodel

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.issue.DestinationContext
import io.zaltabex.domain.model.project.issue.NavigatableDestination
import io.zaltabex.domain.model.settings.PathSetting
import io.zaltabex.platform.device.Device
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent
import io.zaltabex.presentation.toolbar.viewmodel.model.PreviewAppParams

interface ToolbarContract {

    /**
     * By default, the only device listed and selected is Device.Web, with no Java home path and no
     * pending preview.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val availableDevices: List<Device> = listOf(Device.Web),
        val selectedDevice: Device = Device.Web,
        val javaHomePath: PathSetting? = null,
        val pendingPreviewAppParams: PreviewAppParams? = null,
        val editingProject: Project = Project(),
    ) : BaseState

    sealed interface Event : UIEvent {
        /**
         * Carries a device name as a String rather than a Device, so it must be matched against
         * availableDevices.
         */
        data class OnSelectedDeviceNameChanged(val deviceName: String) : Event
        data class OnCheckPreviewApp(val params: PreviewAppParams) : Event
        data object OnResetPendingPreviewRequest : Event
        /**
         * Leaving downloadJdk at false asks for a preview run without a JDK download.
         */
        data class OnRunPreviewApp(val params: PreviewAppParams, val downloadJdk: Boolean = false) : Event
        data class OnDownloadCode(val projectFileName: String) : Event
        data class OnSetPendingFocuses(
            val destination: NavigatableDestination,
            val context: DestinationContext,
        ) : Event
    }

    sealed interface Effect : UIEffect {
        data class OnStatusBarUpdate(val uiState: StatusBarUiState) : Effect
    }
}
