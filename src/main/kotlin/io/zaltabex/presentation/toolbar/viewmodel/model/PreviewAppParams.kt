package io.zaltabex.presentation.toolbar.viewmodel.model

import io.zaltabex.domain.model.settings.PathSetting
import io.zaltabex.platform.device.Device

/**
 * A request to run the preview app of the project [projectFileName] (its id) on [targetDevice],
 * built with the JDK at [javaHomePath] (none chosen yet when null).
 */
data class PreviewAppParams(
    val javaHomePath: PathSetting?,
    val projectFileName: String,
    val targetDevice: Device,
    val availableDevices: List<Device>,
)
