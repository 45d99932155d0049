package io.zaltabex.domain.uibuilder.usecases

import io.zaltabex.platform.getOrCreateDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onStart

/**
 * The UI builder's own view preferences (the canvas drawn in the app's dark theme, node borders
 * shown), kept in the settings data store and shared by every use case of this process.
 */
internal object UiBuilderPreferences {
    private const val APP_DARK_THEME = "uibuilder.appDarkTheme"
    private const val SHOW_BORDERS = "uibuilder.showBorders"

    private val appDarkTheme = MutableStateFlow<Boolean?>(null)
    private val showBorders = MutableStateFlow<Boolean?>(null)

    fun observeAppDarkTheme(): Flow<Boolean> = appDarkTheme.loadedFrom(APP_DARK_THEME)

    fun observeShowBorders(): Flow<Boolean> = showBorders.loadedFrom(SHOW_BORDERS)

    suspend fun saveAppDarkTheme(value: Boolean) = save(appDarkTheme, APP_DARK_THEME, value)

    suspend fun saveShowBorders(value: Boolean) = save(showBorders, SHOW_BORDERS, value)

    private fun MutableStateFlow<Boolean?>.loadedFrom(key: String): Flow<Boolean> =
        onStart { if (value == null) value = getOrCreateDataStore().getString(key).toBoolean() }.filterNotNull()

    private suspend fun save(flow: MutableStateFlow<Boolean?>, key: String, value: Boolean) {
        getOrCreateDataStore().putString(key, value.toString())
        flow.value = value
    }
}
