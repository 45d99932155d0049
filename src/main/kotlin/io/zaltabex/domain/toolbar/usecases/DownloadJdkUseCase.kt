/*
 * Downloads and extracts a JDK, wrapping the returned path as a local PathSetting, or yields null
 * when no path comes back.
 */
package io.zaltabex.domain.toolbar.usecases

import io.zaltabex.domain.UseCaseOut
import io.zaltabex.domain.model.settings.PathSetting
import io.zaltabex.platform.wrapper.JdkDownloader

open class DownloadJdkUseCase : UseCaseOut<PathSetting?>() {
    override val block: (suspend () -> PathSetting?) = {
        val path = JdkDownloader.downloadAndExtract()
        if (path != null) {
            PathSetting.FromLocal(path)
        } else {
            null
        }
    }
}
