/*
 * Returns AppRunner's current list of available devices as a suspending use case that takes no
 * input.
 */
package io.zaltabex.domain.toolbar.usecases

import io.zaltabex.appbuilder.AppRunner
import io.zaltabex.domain.UseCaseOut
import io.zaltabex.platform.device.Device

open class GetAvailableDevicesUseCase : UseCaseOut<List<Device>>() {
    override val block: suspend () -> List<Device> = {
        AppRunner.getAvailableDevices()
    }
}
