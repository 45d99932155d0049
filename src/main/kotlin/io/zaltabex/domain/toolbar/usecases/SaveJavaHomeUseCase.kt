package io.zaltabex.domain.toolbar.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.model.settings.PathSetting
import io.zaltabex.domain.settings.interfaces.ISettingsRepository

/** Keeps a JDK folder as the Java home the preview app is built with. */
class SaveJavaHomeUseCase(
    private val settingsRepository: ISettingsRepository,
) : UseCaseIn<PathSetting>() {
    override val block: suspend (PathSetting) -> Unit = { settingsRepository.saveJavaHome(it) }
}
