package io.zaltabex.domain.uibuilder.usecases

import io.zaltabex.domain.settings.interfaces.ISettingsRepository
import kotlinx.coroutines.flow.Flow

/** Whether the canvas draws the designed app in its dark theme: the saved value, then each change. */
class ObserveAppDarkThemeUseCase(
    @Suppress("unused") private val settingsRepository: ISettingsRepository,
) {
    operator fun invoke(): Flow<Boolean> = UiBuilderPreferences.observeAppDarkTheme()
}
