@file:OptIn(InternalResourceApi::class)

package io.zaltabex.domain.model

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * The editors of the project editor's left rail, in rail order: each opens [defaultRoute] and
 * shows [icon] with [label] as its tooltip.
 */
enum class TopLevelDestination(
    val defaultRoute: AppRoute,
    val label: String,
    val icon: DrawableResource,
) {
    UiBuilder(AppRoute.UiBuilder, "UI builder", railIcon("rail_ui_builder")),
    ThemeEditor(AppRoute.ThemeEditor, "Theme", railIcon("rail_theme_editor")),
    AssetEditor(AppRoute.AssetEditor, "Assets", railIcon("rail_asset_editor")),
    StringEditor(AppRoute.StringEditor, "Strings", railIcon("rail_string_editor")),
    DataTypeEditor(AppRoute.DataTypeEditor, "Data types", railIcon("rail_data_type_editor")),
    AppStateEditor(AppRoute.AppStateEditor, "App state", railIcon("rail_app_state_editor")),
    FirestoreEditor(AppRoute.FirestoreEditor, "Firestore", railIcon("rail_firestore_editor")),
    ApiEditor(AppRoute.ApiEditor, "API", railIcon("rail_api_editor")),
    Settings(AppRoute.Settings(), "Settings", railIcon("rail_settings")),
}

/** A vector drawable of the rail in `composeResources/io.zaltabex/drawable/<name>.xml`. */
private fun railIcon(name: String): DrawableResource =
    DrawableResource("drawable:$name", setOf(ResourceItem(setOf(), "composeResources/io.zaltabex/drawable/$name.xml", -1, -1)))
