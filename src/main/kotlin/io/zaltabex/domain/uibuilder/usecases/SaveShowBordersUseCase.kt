/*
 * Stores the canvas show-borders flag through UiBuilderPreferences, which
 * ObserveComposeBuilderSettingsUseCase reads back as showBorders.
 */
package io.zaltabex.domain.uibuilder.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.settings.interfaces.ISettingsRepository

/** Keeps whether the canvas outlines every node. */
class SaveShowBordersUseCase(
    @Suppress("unused") private val settingsRepository: ISettingsRepository,
) : UseCaseIn<Boolean>() {
    override val block: suspend (Boolean) -> Unit = { UiBuilderPreferences.saveShowBorders(it) }
}
