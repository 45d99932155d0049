/*
 * Groups the settings-observing and dark-theme-saving use cases so callers pass them together.
 */
package io.zaltabex.domain.top.usecases

data class AccountSettingsUseCases(
    val observeSettings: ObserveSettingsUseCase,
    val saveDarkTheme: SaveDarkThemeUseCase,
)
