/*
 * Keeps the user's preferences in a platform data store under one key as JSON, and mirrors the
 * last value in a state flow. Each save reads the stored value, changes one field, writes it back
 * and then publishes it, so collectors of getSettings see every save. getInstance hands out one
 * lazily built instance over the default data store.
 */
package io.zaltabex.data.settings.repository

import io.zaltabex.domain.model.settings.ComposeBuilderSettings
import io.zaltabex.domain.model.settings.DarkThemeSetting
import io.zaltabex.domain.model.settings.PathSetting
import io.zaltabex.domain.settings.interfaces.ISettingsRepository
import io.zaltabex.json.jsonSerializer
import io.zaltabex.platform.datastore.PlatformDataStore
import io.zaltabex.platform.getOrCreateDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onStart

/** The user's preferences, saved in the data store as JSON; [getSettings] emits every change. */
class SettingsRepositoryImpl(private val store: PlatformDataStore) : ISettingsRepository {
    private val settings = MutableStateFlow<ComposeBuilderSettings?>(null)

    /**
     * The first collector loads the settings when none are cached. The null start value is
     * filtered out, so collectors only get real settings.
     */
    override fun getSettings(): Flow<ComposeBuilderSettings> = settings.onStart { if (settings.value == null) settings.value = load() }.filterNotNull()

    suspend fun saveComposeBuilderDarkTheme(setting: DarkThemeSetting) = save(load().copy(composeBuilderDarkThemeSetting = setting))

    override suspend fun saveJavaHome(javaHome: PathSetting) = save(load().copy(javaHome = javaHome))

    /**
     * No stored string gives the defaults of ComposeBuilderSettings().
     */
    private suspend fun load(): ComposeBuilderSettings =
        store.getString(KEY)?.let { jsonSerializer.decodeFromString(ComposeBuilderSettings.serializer(), it) } ?: ComposeBuilderSettings()

    private suspend fun save(value: ComposeBuilderSettings) {
        store.putString(KEY, jsonSerializer.encodeToString(ComposeBuilderSettings.serializer(), value))
        // Published only after putString returns, so a failed write leaves the flow on the old
        // value.
        settings.value = value
    }

    companion object {
        private const val KEY = "settings"
        private val shared by lazy { SettingsRepositoryImpl(getOrCreateDataStore()) }

        fun getInstance() = shared
    }
}
