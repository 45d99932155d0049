/*
 * Names the three groups that settings entries fall under, each with its display title.
 */
package io.zaltabex.presentation.settings.view.navigation

enum class SettingsSection(val title: String) {
    General("General"),
    ProjectSetup("Project Setup"),
    AppSettings("App Settings"),
}
