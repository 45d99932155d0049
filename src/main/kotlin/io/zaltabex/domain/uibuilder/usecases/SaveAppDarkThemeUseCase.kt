package io.zaltabex.domain.uibuilder.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.settings.interfaces.ISettingsRepository

/** Keeps whether the canvas draws the designed app in its dark theme. */
class SaveAppDarkThemeUseCase(
    @Suppress("unused") private val settingsRepository: ISettingsRepository,
) : UseCaseIn<Boolean>() {
    override val block: suspend (Boolean) -> Unit = { UiBuilderPreferences.saveAppDarkTheme(it) }
}
