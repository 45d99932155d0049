/*
 * Builds the project settings screen as a fixed-width navigation column beside a content card
 * whose body depends on the selected destination. SettingsScreen holds the selection as remembered
 * state and hands it to SettingsScreenContentNavigation together with a callback, so the
 * navigation column only reports clicks and never owns the selection. The user's role in the
 * project, worked out from the signed-in user, decides whether the activity log is listed and
 * whether it is shown. When no user is provided, nothing at all is drawn.
 */
package io.zaltabex.presentation.settings.view.pages

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.roleOf
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.presentation.activitylog.view.ActivityLogScreen
import io.zaltabex.presentation.appassets.view.pages.AppAssetsScreen
import io.zaltabex.presentation.collaboration.view.CollaborationScreen
import io.zaltabex.presentation.environments.view.pages.DevEnvironmentsScreen
import io.zaltabex.presentation.firebase.view.pages.FirebaseSettingsContent
import io.zaltabex.presentation.googlemaps.view.pages.GoogleMapsSettingsContent
import io.zaltabex.presentation.mobiledeployment.view.MobileDeploymentScreen
import io.zaltabex.presentation.platform.view.pages.PlatformsSettingsContent
import io.zaltabex.presentation.preference.view.pages.PreferencesContent
import io.zaltabex.presentation.settings.view.navigation.SettingsScreenDestination
import io.zaltabex.presentation.settings.view.navigation.SettingsSection
import io.zaltabex.presentation.settings.viewmodel.SettingsContract
import io.zaltabex.presentation.settings.viewmodel.SettingsViewModel
import io.zaltabex.ui.icon.ZaltaBexIcon
import io.zaltabex.ui.modifier.backgroundContainerNeutral

@Composable
fun SettingsScreen(
    project: Project,
    modifier: Modifier = Modifier,
    initialDestination: SettingsScreenDestination? = null
) {
    // Returning here leaves the composable empty, not even the Surface, because every child below
    // needs the user object or its id and email.
    val currentUser = LocalKMAuthUser.current ?: return

    // The initializer lambda runs only when no SettingsViewModel exists yet for the current
    // ViewModelStoreOwner, so later recompositions with a different project or user reuse the
    // instance built from the first arguments.
    val viewModel: SettingsViewModel = viewModel {
        SettingsViewModel(project = project, KMAuthUserArg = currentUser)
    }

    // remember has no keys, so initialDestination is read only on the first composition; passing a
    // new value later does not move the selection. A null start falls back to AppDetails.
    var destination by remember { mutableStateOf(initialDestination ?: SettingsScreenDestination.AppDetails) }
    // The role is recomputed from the project and the user's id and email on every recomposition,
    // so isOwner follows changes to the project's collaborators.
    val userRole = roleOf(project, currentUser.id, currentUser.email)
    val isOwner = userRole == CollaboratorRole.Owner

    Surface(
        modifier = modifier
            .fillMaxSize()
    ) {
        Row(
            modifier = Modifier
        ) {
            // The navigation column is fixed at 220dp and only writes the chosen destination back
            // into the state above; it never reads or changes the view model.
            SettingsScreenContentNavigation(
                currentDestination = destination,
                onDestinationChanged = {
                    destination = it
                },
                isOwner = isOwner,
                modifier = Modifier.width(220.dp)
            )

            // This row takes all the width left by the navigation column; the 96dp spacers on both
            // sides narrow the content card rather than stretch it across the panel.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .backgroundContainerNeutral()
                    .padding(16.dp)
            ) {
                Spacer(modifier = Modifier.width(96.dp))

                // weight(1f) gives the card whatever width remains after the two spacers. clip
                // comes before background so the surface colour is cut to the 16dp rounded
                // corners.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(vertical = 16.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.surface)
                ) {
                    // The else branch catches every destination not named here, so any other enum
                    // entry shows the placeholder instead of failing.
                    when (destination) {
                        SettingsScreenDestination.AppDetails -> {
                            PreferencesContent(project = project, KMAuthUser = currentUser)
                        }
                        SettingsScreenDestination.Firebase -> {
                            FirebaseSettingsContent(project = project, currentUser = currentUser)
                        }
                        SettingsScreenDestination.AppAssets -> {
                            AppAssetsScreen(project = project)
                        }
                        SettingsScreenDestination.MobileDeployment -> {
                            // The lambda is remembered with viewModel as its key, so
                            // recompositions pass the same instance. It is the only place in this
                            // file that sends an event, SaveProject, to the view model.
                            MobileDeploymentScreen(
                                project = project,
                                currentUserId = currentUser.id,
                                onEvent = remember(viewModel) { { viewModel.setEvent(SettingsContract.Event.SaveProject) } }
                            )
                        }
                        SettingsScreenDestination.DevEnvironments -> {
                            DevEnvironmentsScreen(project = project, KMAuthUser = currentUser)
                        }
                        SettingsScreenDestination.Collaboration -> {
                            CollaborationScreen(project = project, currentUser = currentUser)
                        }
                        SettingsScreenDestination.ActivityLog -> {
                            // This check repeats the owner filter in the navigation column,
                            // because a non-owner can still land here through initialDestination
                            // without ever clicking the hidden entry.
                            if (isOwner) {
                                ActivityLogScreen(project = project, currentUser = currentUser)
                            } else {
                                SettingsComingSoon(destination)
                            }
                        }
                        SettingsScreenDestination.Platforms -> {
                            PlatformsSettingsContent(project = project, KMAuthUser = currentUser)
                        }
                        SettingsScreenDestination.GoogleMaps -> {
                            GoogleMapsSettingsContent(project = project, KMAuthUser = currentUser)
                        }
                        else -> SettingsComingSoon(destination)
                    }
                }

                Spacer(modifier = Modifier.width(96.dp))
            }
        }
    }
}

@Composable
private fun SettingsComingSoon(destination: SettingsScreenDestination) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The icon and the "Coming soon" line use alpha 0.3 and the name uses 0.5, so the title
        // stays the most readable part.
        ZaltaBexIcon(
            icon = destination.icon,
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = destination.destinationName,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Coming soon",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f)
        )
    }
}

/**
 * Lists the destinations grouped under collapsible section headers. Clicks are forwarded to
 * onDestinationChanged, and currentDestination only marks the highlighted item.
 */
@Composable
fun SettingsScreenContentNavigation(
    currentDestination: SettingsScreenDestination,
    onDestinationChanged: (SettingsScreenDestination) -> Unit,
    isOwner: Boolean,
    modifier: Modifier = Modifier,
) {
    // Every section starts expanded. On a toggle the map is replaced with a changed copy, not
    // edited in place, because changing the state's value is what triggers recomposition; a
    // mutation inside the same map object would not.
    val sectionExpanded = remember { mutableStateOf(SettingsSection.entries.associateWith { true }.toMutableMap()) }

    Column(
        modifier = modifier
            .fillMaxHeight()
            .background(MaterialTheme.colorScheme.surface)
            .verticalScroll(rememberScrollState())
            .padding(vertical = 8.dp)
    ) {
        SettingsSection.entries.forEach { section ->
            val isExpanded = sectionExpanded.value[section] ?: true
            // The chevron turns from 0 to 90 degrees, pointing right when the section is collapsed
            // and down when it is open.
            val chevronAngle by animateFloatAsState(targetValue = if (isExpanded) 90f else 0f)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClick = remember(section, isExpanded) {
                            {
                                sectionExpanded.value = sectionExpanded.value.toMutableMap().apply {
                                    put(section, !isExpanded)
                                }
                            }
                        }
                    )
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = section.title,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier.weight(1f)
                )
                Icon(
                    imageVector = Icons.Default.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp).rotate(chevronAngle),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                )
            }

            // Only the item list is animated in and out; the section header row always stays
            // visible.
            AnimatedVisibility(visible = isExpanded) {
                Column {
                    // Items keep the enum's declaration order inside each section. A section whose
                    // entries are all filtered out still shows its header with an empty body.
                    SettingsScreenDestination.entries
                        .filter { it.section == section }
                        .filter { destination ->
                            // Hide ActivityLog for non-owners
                            !(destination == SettingsScreenDestination.ActivityLog && !isOwner)
                        }
                        .forEach { destination ->
                            val isSelected = currentDestination == destination

                            // heightIn caps each item at 40dp to keep the list compact. The
                            // unselected container colour is set to surface so unselected items
                            // blend into the column background, and only the selected item is
                            // highlighted.
                            NavigationDrawerItem(
                                label = {
                                    Text(
                                        text = destination.destinationName,
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                },
                                selected = isSelected,
                                onClick = remember(onDestinationChanged, destination) {
                                    { onDestinationChanged(destination) }
                                },
                                modifier = Modifier
                                    .heightIn(max = 40.dp)
                                    .padding(horizontal = 8.dp),
                                icon = {
                                    ZaltaBexIcon(
                                        icon = destination.icon,
                                        contentDescription = null,
                                        modifier = Modifier.size(18.dp)
                                    )
                                },
                                colors = NavigationDrawerItemDefaults.colors(
                                    unselectedContainerColor = MaterialTheme.colorScheme.surface
                                )
                            )
                        }
                }
            }
        }
    }
}
