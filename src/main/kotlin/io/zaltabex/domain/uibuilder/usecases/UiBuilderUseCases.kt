/*
 * Groups six use cases for observing and saving the edited project, dark theme and builder
 * settings into one immutable value.
 */
package io.zaltabex.domain.uibuilder.usecases

import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.usecases.ObserveEditingProjectUseCase

/**
 * As a data class, equality and copy() are based on these six constructor properties.
 */
data class UiBuilderUseCases(
    val updateProject: UpdateProjectUseCase,
    val observeEditingProject: ObserveEditingProjectUseCase,
    val observeAppDarkTheme: ObserveAppDarkThemeUseCase,
    val observeComposeBuilderSettings: ObserveComposeBuilderSettingsUseCase,
    val saveAppDarkTheme: SaveAppDarkThemeUseCase,
    val saveShowBorders: SaveShowBordersUseCase,
)
