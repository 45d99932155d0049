/*
 * Builds the signed-in user's home around a TopScreenViewModel keyed by user id. When the state
 * has a selected project, the whole screen becomes that project's editor. Otherwise it shows a
 * navigation rail and a page picked by local state: projects, settings, about or profile. A
 * LaunchedEffect pushes a search field and a notifications and account row into the host's title
 * bar, and clears both when a project is open. Project and invitation actions become
 * TopScreenContract events, while open dialogs and the current page stay local. Project grids sit
 * inside a scrolling column, so each grid gets a fixed height computed from its item count, and
 * shimmerEffect draws the loading placeholders.
 */
package io.zaltabex.presentation.dashboard.view

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.domain.model.project.Project
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.presentation.ai.view.AiProjectCreationDialog
import io.zaltabex.presentation.project.view.NewProjectDialogContent
import io.zaltabex.presentation.project.view.defaultPackageName
import io.zaltabex.presentation.about.view.AboutScreen
import io.zaltabex.presentation.accountsettings.view.AccountSettingsScreen
import io.zaltabex.presentation.dashboard.view.DashboardScreenParts
import io.zaltabex.presentation.navigation.view.TopDestination
import io.zaltabex.presentation.top.viewmodel.TopScreenContract
import io.zaltabex.presentation.top.viewmodel.TopScreenViewModel
import io.zaltabex.ui.textfield.SmallOutlinedTextField
import java.text.DateFormat
import java.util.Date

/**
 * The signed-in user's home: side navigation (projects, settings, about), the project grid with
 * invitations and shared projects, search and notifications in the title bar, and the open project.
 */
@Composable
fun DashboardScreen(
    onNavigateToLogin: () -> Unit,
    onTitleBarRightContentSet: (@Composable () -> Unit) -> Unit = {},
    onTitleBarLeftContentSet: (@Composable () -> Unit) -> Unit = {},
) {
    // Signing out clears the user a moment before the login screen replaces this one.
    val user = LocalKMAuthUser.current ?: return
    // Keyed by user id, so signing in as another user builds a fresh ViewModel instead of reusing
    // the previous user's.
    val viewModel = viewModel(key = user.id) { TopScreenViewModel(user) }
    val state by viewModel.state.collectAsState()
    // The page shown when no project is open. It is local state, while the selected project lives
    // in the ViewModel.
    var screen by remember { mutableStateOf<AppScreen>(AppScreen.Dashboard) }
    var signOutDialogOpen by remember { mutableStateOf(false) }
    // Rebuilt on each composition from the pending invitations. The id joins owner and project
    // ids, so owner "u1" and project "p9" give "u1/p9". The time is treated as epoch milliseconds
    // and shown as a short date in the default locale.
    val notifications = state.pendingInvitations.map {
        NotificationItem(
            id = "${it.ownerId}/${it.projectId}",
            emoji = "\u2709\uFE0F",
            title = "${it.inviterName} te invitó a colaborar",
            subtitle = it.projectName,
            time = DateFormat.getDateInstance(DateFormat.SHORT).format(Date(it.time)),
        )
    }
    // Logout only opens the confirmation dialog. A project result selects it through the
    // ViewModel, and any other result switches the local page.
    val onSearchResult: (AppScreen) -> Unit = {
        when (it) {
            AppScreen.Logout -> signOutDialogOpen = true
            is AppScreen.ProjectDetail -> viewModel.setEvent(TopScreenContract.Event.OnProjectSelected(it.project))
            else -> screen = it
        }
    }

    val selected = state.selectedProject
    // While a project is open, the last two keys are null, so changes to projects or notifications
    // re-run the effect only on the dashboard, where the title bar shows them.
    LaunchedEffect(selected == null, if (selected == null) state.projects else null, if (selected == null) notifications else null) {
        // The open project's editor receives the same setters and fills the title bar itself, so
        // both slots are emptied first.
        if (selected != null) {
            // The open project's editor has its own top bar.
            onTitleBarLeftContentSet {}
            onTitleBarRightContentSet {}
            return@LaunchedEffect
        }
        // The search results are built from the projects in the state when the effect runs. The
        // projects key re-runs the effect, so the results stay current.
        onTitleBarLeftContentSet { DashboardSearch(searchResults(state.projects), onSearchResult) }
        onTitleBarRightContentSet {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Clicking a notification just returns to the projects page, which lists pending
                // invitations with their accept and decline buttons.
                NotificationsButton(notifications) { screen = AppScreen.Dashboard }
                IconButton(onClick = { screen = AppScreen.Profile }) { Icon(Icons.Outlined.Person, "Perfil") }
                TextButton(onClick = { signOutDialogOpen = true }) { Text("Cerrar sesión") }
            }
        }
    }

    // Leaving the editor goes through a ViewModel event rather than local state, because the
    // selected project lives in the ViewModel state.
    if (selected != null) {
        io.zaltabex.presentation.projecteditor.view.ProjectEditorView(
            projectId = selected.id,
            onTitleBarRightContentSet = onTitleBarRightContentSet,
            onTitleBarLeftContentSet = onTitleBarLeftContentSet,
            onBack = { viewModel.setEvent(TopScreenContract.Event.OnNavigateBackToProjects) },
            ownerId = selected.ownerId,
        )
    } else {
        Row(Modifier.fillMaxSize()) {
            NavigationRail {
                // Each rail entry maps to one page. Profile has no entry, so no rail item is
                // highlighted while the profile page shows.
                TopDestination.entries.forEach { destination ->
                    val target = when (destination) {
                        TopDestination.Project -> AppScreen.Dashboard
                        TopDestination.Settings -> AppScreen.Settings
                        TopDestination.About -> AppScreen.About
                    }
                    NavigationRailItem(
                        selected = screen == target,
                        onClick = { screen = target },
                        icon = { Icon(destination.icon, destination.title) },
                        label = { Text(destination.title) },
                    )
                }
            }
            val pageModifier = Modifier.fillMaxSize().padding(24.dp)
            // onSearchResult never stores Logout or ProjectDetail in screen, so in practice the
            // else branch shows the projects page for Dashboard.
            when (screen) {
                AppScreen.Settings -> AccountSettingsScreen(pageModifier)
                AppScreen.About -> AboutScreen(pageModifier)
                AppScreen.Profile -> Column(pageModifier) {
                    Text(user?.name.orEmpty(), style = MaterialTheme.typography.headlineSmall)
                    Text(user?.email.orEmpty(), color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
                else -> ProjectsPage(viewModel, state, pageModifier)
            }
        }
    }

    // Confirming closes the dialog and then calls onNavigateToLogin. The early return at the top
    // covers the moment the user is cleared before this screen goes away.
    if (signOutDialogOpen) {
        AlertDialog(
            onDismissRequest = { signOutDialogOpen = false },
            title = DashboardScreenParts.signOutDialogHeader,
            text = DashboardScreenParts.signOutDialogQuestion,
            dismissButton = { TextButton(onClick = { signOutDialogOpen = false }, content = DashboardScreenParts.signOutCancelButtonText) },
            confirmButton = {
                Button(
                    onClick = { signOutDialogOpen = false; onNavigateToLogin() },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    content = DashboardScreenParts.confirmSignOutButtonText,
                )
            },
        )
    }
}

/**
 * Project entries come first, each with its package name as the subtitle, followed by the fixed
 * destinations, Logout included.
 */
private fun searchResults(projects: List<Project>): List<SearchResult> =
    projects.map { SearchResult(it.name, it.packageName, "\uD83E\uDDE9", AppScreen.ProjectDetail(it)) } + listOf(
        SearchResult("Proyectos", "Tus proyectos", "\uD83C\uDFE0", AppScreen.Dashboard),
        SearchResult("Perfil", "Tu cuenta", "\uD83D\uDC64", AppScreen.Profile),
        SearchResult("Ajustes", "Tema y ajustes avanzados", "\u2699\uFE0F", AppScreen.Settings),
        SearchResult("Acerca de", "Versión y licencias", "\u2139\uFE0F", AppScreen.About),
        SearchResult("Cerrar sesión", "Salir de la cuenta", "\uD83D\uDEAA", AppScreen.Logout),
    )

@Composable
private fun DashboardSearch(results: List<SearchResult>, onResult: (AppScreen) -> Unit) {
    var query by remember { mutableStateOf("") }
    // A blank query matches nothing, which keeps the menu closed. For example, "aj" matches
    // "Ajustes" and any project whose name contains "aj", ignoring case.
    val matches = if (query.isBlank()) emptyList() else results.filter { it.label.contains(query, ignoreCase = true) }
    Box {
        SmallOutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.width(320.dp),
            label = { Text("Buscar") },
            singleLine = true,
        )
        // Not focusable, so the search field keeps the keyboard while the results show.
        DropdownMenu(expanded = matches.isNotEmpty(), onDismissRequest = { query = "" }, properties = PopupProperties(focusable = false)) {
            // Clicking clears the query first; that empties matches and collapses the menu, and
            // then the result is routed.
            matches.forEach { result ->
                DropdownMenuItem(
                    text = { Text("${result.emoji}  ${result.label} — ${result.subtitle}") },
                    onClick = { query = ""; onResult(result.screen) },
                )
            }
        }
    }
}

@Composable
private fun NotificationsButton(notifications: List<NotificationItem>, onOpen: () -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }) {
            // The badge appears only when at least one notification is unread, and it shows the
            // unread count, not the total.
            BadgedBox(badge = { if (notifications.any { it.isUnread }) Badge { Text("${notifications.count { it.isUnread }}") } }) {
                Icon(Icons.Outlined.Notifications, "Notificaciones")
            }
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // With no notifications, a single placeholder item is shown, and clicking it only
            // closes the menu.
            if (notifications.isEmpty()) DropdownMenuItem(text = { Text("Sin notificaciones") }, onClick = { open = false })
            notifications.forEach {
                DropdownMenuItem(
                    text = { Text("${it.emoji}  ${it.title}: ${it.subtitle} (${it.time})") },
                    onClick = { open = false; onOpen() },
                )
            }
        }
    }
}

@Composable
private fun ProjectsPage(viewModel: TopScreenViewModel, state: TopScreenContract.State, modifier: Modifier) {
    // Both dialogs are remembered on this page, so switching rail pages discards an open dialog.
    var newProjectDialogOpen by remember { mutableStateOf(false) }
    // A project being created with AI: (name, package, description of the app).
    var aiProject by remember { mutableStateOf<Triple<String, String, String>?>(null) }
    val onProjectClick: (Project) -> Unit = { viewModel.setEvent(TopScreenContract.Event.OnProjectSelected(it)) }
    Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Mis proyectos", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
            Button(onClick = { newProjectDialogOpen = true }) { Text("Nuevo proyecto") }
        }
        // Falls back to toString when the exception has no message, so an error line is never
        // blank.
        state.exception?.let { Text(it.message ?: it.toString(), color = MaterialTheme.colorScheme.error) }
        if (state.pendingInvitations.isNotEmpty()) {
            Text("Invitaciones pendientes", style = MaterialTheme.typography.titleMedium)
            state.pendingInvitations.forEach { invitation ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("${invitation.inviterName}: ${invitation.projectName} (${invitation.role})", Modifier.weight(1f))
                    OutlinedButton(onClick = { viewModel.setEvent(TopScreenContract.Event.OnDeclineInvitation(invitation)) }) { Text("Rechazar") }
                    Button(onClick = { viewModel.setEvent(TopScreenContract.Event.OnAcceptInvitation(invitation)) }) { Text("Aceptar") }
                }
            }
        }
        // Built from owned projects only, and the same set is passed to both grids, including the
        // shared one.
        val ownProjectIds = state.projects.map { it.id }.toSet()
        if (state.isLoading) {
            // A lazy grid inside a vertically scrolling column needs a bounded height, so the
            // three placeholders get a fixed 560dp and scrolling is left to the outer column.
            LazyVerticalGrid(GridCells.Adaptive(280.dp), Modifier.height(560.dp), userScrollEnabled = false) {
                items(3, itemContent = DashboardScreenParts.shimmerGridItem)
            }
        } else {
            // The owned grid is shown even when empty; with zero projects its computed height is
            // 0dp.
            ProjectsGrid(state.projects, ownProjectIds, viewModel, onProjectClick)
        }
        if (state.sharedProjects.isNotEmpty()) {
            Text("Compartidos conmigo", style = MaterialTheme.typography.titleMedium)
            ProjectsGrid(state.sharedProjects, ownProjectIds, viewModel, onProjectClick)
        }
    }
    // Plain creation closes the dialog and sends the event right away. The AI path closes it and
    // stores the inputs, which opens the AI dialog below.
    if (newProjectDialogOpen) {
        NewProjectDialog(
            onDismiss = { newProjectDialogOpen = false },
            onCreate = { name, packageName ->
                newProjectDialogOpen = false
                viewModel.setEvent(TopScreenContract.Event.OnCreateProject(name, packageName))
            },
            onCreateWithAi = { name, packageName, query ->
                newProjectDialogOpen = false
                aiProject = Triple(name, packageName, query)
            },
        )
    }
    // The stored triple is unpacked as name, package and description. Dismissing clears it without
    // creating anything.
    aiProject?.let { (name, packageName, query) ->
        AiProjectCreationDialog(query, name, packageName, LocalKMAuthUser.current, onDismiss = { aiProject = null }) { project, screens ->
            aiProject = null
            // Clears the AI state before sending, so the dialog closes whether or not creation
            // succeeds later.
            viewModel.setEvent(TopScreenContract.Event.OnCreateProjectWithScreens(project, screens))
        }
    }
}

@Composable
private fun ProjectsGrid(projects: List<Project>, ownProjectIds: Set<String>, viewModel: TopScreenViewModel, onProjectClick: (Project) -> Unit) {
    BoxWithConstraints {
        // Mirrors the adaptive 280dp cells: for example, 900dp of width gives 3 columns, and any
        // width under 280dp still counts as 1 column.
        val columns = maxOf(1, (maxWidth / 280.dp).toInt())
        // Ceiling division: 7 projects in 3 columns give (7 + 2) / 3 = 3 rows.
        val rows = (projects.size + columns - 1) / columns
        // Each row gets 300dp, so 3 rows need 900dp. The fixed height, with user scrolling off,
        // lets the grid sit inside the outer scrolling column.
        LazyVerticalGrid(GridCells.Adaptive(280.dp), Modifier.height((rows * 300).dp), userScrollEnabled = false) {
            // Keys are project ids, so each card's remembered menu and dialog state follows its
            // project when the list changes.
            items(
                count = projects.size,
                key = { projects[it].id },
                contentType = ProjectsGridContentTypeLambda(ProjectsGridNullLambda, projects),
                itemContent = { ProjectsGridItemContent(projects, ownProjectIds, viewModel, onProjectClick)(this, it) },
            )
        }
    }
}

@Composable
private fun NewProjectDialog(onDismiss: () -> Unit, onCreate: (String, String) -> Unit, onCreateWithAi: (String, String, String) -> Unit) {
    // The confirm button is empty; create, create-with-AI and dismiss are all handed to the dialog
    // content. On the AI path, the package name comes from defaultPackageName(name).
    AlertDialog(
        onDismissRequest = onDismiss,
        title = DashboardScreenParts.newProjectDialogHeader,
        text = {
            // With AI on, a description of the app lets the assistant make its screens.
            NewProjectDialogContent(onCreate, { name, query -> onCreateWithAi(name, defaultPackageName(name), query) }, onDismiss)
        },
        confirmButton = {},
    )
}

/** A project card: preview area, name and author; its menu opens, forks or deletes the project. */
@Composable
fun ProjectGridCard(viewModel: TopScreenViewModel, project: Project, canFork: Boolean, onClickProject: () -> Unit) {
    // Each card keeps its own menu and delete-dialog flags, so only one card's menu opens at a
    // time.
    var menuOpen by remember { mutableStateOf(false) }
    var deleteDialogOpen by remember { mutableStateOf(false) }
    Column(
        Modifier.padding(8.dp).fillMaxWidth()
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClickProject),
    ) {
        Box(
            Modifier.fillMaxWidth().height(220.dp).background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.BottomStart,
        ) {
            Column(Modifier.padding(12.dp)) {
                Text(project.name, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    "${project.packageName} · ${project.screenHolder.screens.size} pantallas",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(26.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
                // take(1) on an empty author name gives an empty string, so the avatar shows blank
                // instead of failing.
                Text(project.authorName.take(1).uppercase(), style = MaterialTheme.typography.labelMedium)
            }
            Text(project.authorName, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall, maxLines = 1)
            Box {
                IconButton(onClick = { menuOpen = true }) { Icon(Icons.Outlined.MoreVert, "Más") }
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(text = DashboardScreenParts.editMenuItemText, onClick = { menuOpen = false; onClickProject() })
                    // Fork and delete exclude each other: when canFork is true, the copy item
                    // takes the delete item's place. The copy keeps the package name, adds "
                    // (copia)" to the name and sends the source project's screens.
                    if (canFork) {
                        DropdownMenuItem(
                            text = { Text("Crear una copia") },
                            leadingIcon = DashboardScreenParts.copyMenuItemIcon,
                            onClick = {
                                menuOpen = false
                                val copy = Project(name = "${project.name} (copia)", packageName = project.packageName)
                                viewModel.setEvent(TopScreenContract.Event.OnCreateProjectWithScreens(copy, project.screenHolder.screens))
                            },
                        )
                    } else {
                        DropdownMenuItem(text = DashboardScreenParts.deleteMenuItemText, onClick = { menuOpen = false; deleteDialogOpen = true })
                    }
                }
            }
        }
    }
    // The dialog sits outside the card's Column, so it is not clipped by the card's rounded
    // border. Confirming closes it and then sends OnDeleteProject.
    if (deleteDialogOpen) {
        AlertDialog(
            onDismissRequest = { deleteDialogOpen = false },
            title = DashboardScreenParts.deleteProjectDialogHeader,
            text = { Text("Se eliminará «${project.name}». Esta acción no se puede deshacer.") },
            dismissButton = { TextButton(onClick = { deleteDialogOpen = false }, content = DashboardScreenParts.deleteProjectCancelButtonText) },
            confirmButton = {
                Button(
                    onClick = { deleteDialogOpen = false; viewModel.setEvent(TopScreenContract.Event.OnDeleteProject(project.id)) },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                    content = DashboardScreenParts.deleteProjectButtonText,
                )
            },
        )
    }
}

@Composable
fun ProjectGridCardShimmer() {
    // Reuses the shared skeleton lambda from DashboardScreenParts with the same 8dp padding as a
    // real card, so placeholders line up with cards.
    Column(Modifier.padding(8.dp), content = DashboardScreenParts.projectCardShimmerContent)
}

/** Paints a light band sweeping across the element, for loading placeholders. */
fun Modifier.shimmerEffect(): Modifier = composed {
    // composed gives each modified element its own remembered transition, so separate placeholders
    // animate independently.
    val transition = rememberInfiniteTransition()
    // Moves x linearly from -600 to 1200 pixels every 1200ms and jumps back to the start. At -600
    // the band ends at x = 0, so each sweep begins just left of the origin.
    val x by transition.animateFloat(-600f, 1200f, infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart))
    val base = MaterialTheme.colorScheme.surfaceVariant
    val light = MaterialTheme.colorScheme.surface
    // The gradient runs diagonally from (x, 0) to (x + 600, 300), with the light color at its
    // midpoint. At x = 0 the brightest point is at (300, 150).
    background(Brush.linearGradient(listOf(base, light, base), start = Offset(x, 0f), end = Offset(x + 600f, 300f)))
}
