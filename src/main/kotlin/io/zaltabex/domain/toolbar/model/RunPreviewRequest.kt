/*
 * Bundles the project, target device, available devices, local Java home setting and user
 * identifier that a preview run needs.
 */
package io.zaltabex.domain.toolbar.model

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.settings.PathSetting
import io.zaltabex.platform.device.Device

data class RunPreviewRequest(
    val project: Project,
    val device: Device,
    val availableDevices: List<Device>,
    val localJavaHomePath: PathSetting,
    val userId: String,
)
