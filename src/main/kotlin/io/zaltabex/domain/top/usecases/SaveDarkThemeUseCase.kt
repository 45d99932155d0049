/*
 * Saves a dark theme setting by supplying the suspend block that the UseCaseIn base declares.
 */
package io.zaltabex.domain.top.usecases

import io.zaltabex.data.settings.repository.SettingsRepositoryImpl
import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.model.settings.DarkThemeSetting

open class SaveDarkThemeUseCase(
    private val repository: SettingsRepositoryImpl
) : UseCaseIn<DarkThemeSetting>() {

    /**
     * The block forwards the setting unchanged to the repository's dark theme save.
     */
    override val block: suspend (DarkThemeSetting) -> Unit = { setting ->
        repository.saveComposeBuilderDarkTheme(setting)
    }
}
