package io.zaltabex.domain.uibuilder.usecases

import io.zaltabex.domain.settings.interfaces.ISettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/** The user's ZaltaBex settings with the UI builder's own view preferences, then each change. */
class ObserveComposeBuilderSettingsUseCase(
    private val settingsRepository: ISettingsRepository,
) {
    operator fun invoke(): Flow<UiBuilderSettings> =
        combine(settingsRepository.getSettings(), UiBuilderPreferences.observeShowBorders()) { settings, showBorders ->
            UiBuilderSettings(settings.composeBuilderDarkThemeSetting, showBorders)
        }
}

/** What the UI builder reads of the settings. */
data class UiBuilderSettings(
    val darkThemeSetting: io.zaltabex.domain.model.settings.DarkThemeSetting,
    val showBorders: Boolean,
)
