/*
 * Lists every settings page as an enum constant carrying the icon, label and section used to
 * present it. The settings route lookup matches the route's destination string against the
 * constant name, not destinationName, so renaming a constant changes which route values resolve,
 * while editing a label does not. Constants are declared grouped by section: General, then Project
 * Setup, then App Settings. Walking entries in declaration order therefore yields each section's
 * items together.
 */
package io.zaltabex.presentation.settings.view.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.TableRows
import androidx.compose.material.icons.outlined.TravelExplore
import androidx.compose.material.icons.outlined.Web
import androidx.compose.ui.graphics.vector.ImageVector

import io.zaltabex.presentation.view.icons.ZaltaBexIcons
import io.zaltabex.presentation.view.icons.dragbuildericons.AppAsset
import io.zaltabex.presentation.view.icons.dragbuildericons.Firebase

/**
 * Settings entries, each with an icon, a `destinationName` displayed as its label
 * and the [SettingsSection] it is grouped under.
 */
enum class SettingsScreenDestination(
    val icon: ImageVector,
    val destinationName: String,
    val section: SettingsSection,
) {
    /**
     * First declared constant, so it is entries[0] with ordinal 0; a route whose destination
     * string is "AppDetails" selects it as the initial page.
     */
    AppDetails(
        icon = Icons.Outlined.Settings,
        destinationName = "App Details",
        section = SettingsSection.General,
    ),
    AppAssets(
        icon = ZaltaBexIcons.AppAsset,
        destinationName = "App Assets",
        section = SettingsSection.General,
    ),
    /**
     * A route must carry the string "NavBarAppBar" to select this page; the label "Nav Bar & App
     * Bar" would not match in the name lookup.
     */
    NavBarAppBar(
        icon = Icons.Outlined.TableRows,
        destinationName = "Nav Bar & App Bar",
        section = SettingsSection.General,
    ),
    Walkthroughs(
        icon = Icons.Outlined.TravelExplore,
        destinationName = "Walkthroughs",
        section = SettingsSection.General,
    ),
    /**
     * First Project Setup entry; it and the seven constants after it share that section until
     * Authentication starts App Settings.
     */
    Collaboration(
        icon = Icons.Outlined.Group,
        destinationName = "Collaboration",
        section = SettingsSection.ProjectSetup,
    ),
    ActivityLog(
        icon = Icons.Outlined.History,
        destinationName = "Auditoría",
        section = SettingsSection.ProjectSetup,
    ),
    /**
     * The entry is itself named Firebase, so the icon keeps the ZaltaBexIcons receiver to refer
     * to the icon.
     */
    Firebase(
        icon = ZaltaBexIcons.Firebase,
        destinationName = "Firebase",
        section = SettingsSection.ProjectSetup,
    ),
    Languages(
        icon = Icons.Outlined.Language,
        destinationName = "Languages",
        section = SettingsSection.ProjectSetup,
    ),
    /**
     * Shares the PhoneAndroid icon with MobileDeployment, so the icon alone does not tell these
     * two entries apart.
     */
    Platforms(
        icon = Icons.Outlined.PhoneAndroid,
        destinationName = "Platforms",
        section = SettingsSection.ProjectSetup,
    ),
    Permissions(
        icon = Icons.Outlined.Lock,
        destinationName = "Permissions",
        section = SettingsSection.ProjectSetup,
    ),
    ProjectDependencies(
        icon = Icons.Outlined.Extension,
        destinationName = "Project Dependencies",
        section = SettingsSection.ProjectSetup,
    ),
    DevEnvironments(
        icon = Icons.Outlined.Build,
        destinationName = "Dev Environments",
        section = SettingsSection.ProjectSetup,
    ),
    /**
     * First App Settings entry; every constant from here to the end of the enum belongs to that
     * section.
     */
    Authentication(
        icon = Icons.Outlined.Person,
        destinationName = "Authentication",
        section = SettingsSection.AppSettings,
    ),
    PushNotifications(
        icon = Icons.Outlined.Notifications,
        destinationName = "Push Notifications",
        section = SettingsSection.AppSettings,
    ),
    MobileDeployment(
        icon = Icons.Outlined.PhoneAndroid,
        destinationName = "Mobile Deployment",
        section = SettingsSection.AppSettings,
    ),
    WebDeployment(
        icon = Icons.Outlined.Web,
        destinationName = "Web Deployment",
        section = SettingsSection.AppSettings,
    ),
    /**
     * Last constant; an entry added after it with another section would break the
     * section-by-section order of entries.
     */
    GoogleMaps(
        icon = Icons.Outlined.Map,
        destinationName = "Google Maps",
        section = SettingsSection.AppSettings,
    ),
}
