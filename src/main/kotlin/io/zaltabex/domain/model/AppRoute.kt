/*
 * Lists the top-level destinations: one object each for login, the dashboard and each editor, plus
 * Settings with an optional section name. Because they are `@Serializable`, every route can be
 * encoded as a value.
 */
package io.zaltabex.domain.model

import kotlinx.serialization.Serializable

/** Top-level navigation destinations. */
@Serializable
sealed class AppRoute {
    @Serializable
    data object Login : AppRoute()

    @Serializable
    data object Dashboard : AppRoute()

    @Serializable
    data object UiBuilder : AppRoute()

    @Serializable
    data object ThemeEditor : AppRoute()

    @Serializable
    data object StringEditor : AppRoute()

    @Serializable
    data object AssetEditor : AppRoute()

    @Serializable
    data object DataTypeEditor : AppRoute()

    @Serializable
    data object AppStateEditor : AppRoute()

    @Serializable
    data object ApiEditor : AppRoute()

    @Serializable
    data object FirestoreEditor : AppRoute()

    /** The project settings; [destination] names the section to open first (a SettingsScreenDestination). */
    @Serializable
    data class Settings(val destination: String? = null) : AppRoute()
}
