package io.zaltabex.domain.settings.interfaces

import io.zaltabex.domain.model.settings.ComposeBuilderSettings
import io.zaltabex.domain.model.settings.PathSetting
import kotlinx.coroutines.flow.Flow

/** The user's preferences. */
interface ISettingsRepository {
    /** The current settings, then every change. */
    fun getSettings(): Flow<ComposeBuilderSettings>

    /** Keeps [javaHome] as the JDK the preview app is built with. */
    suspend fun saveJavaHome(javaHome: PathSetting)
}
