/*
 * Maps each settings emission to its Java home entry, so collectors receive the configured path,
 * possibly null, whenever settings change.
 */
package io.zaltabex.domain.toolbar.usecases

import io.zaltabex.domain.model.settings.PathSetting
import io.zaltabex.domain.settings.interfaces.ISettingsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class ObserveJavaHomeUseCase(
    private val settingsRepository: ISettingsRepository
) {
    operator fun invoke(): Flow<PathSetting?> = settingsRepository.getSettings().map {
        it.javaHome
    }
}
