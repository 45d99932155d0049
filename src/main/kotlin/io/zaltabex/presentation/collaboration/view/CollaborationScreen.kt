/*
 * Shows who can access one project and lets its owner manage that access. CollaborationScreen gets
 * or creates a CollaborationViewModel for the project and user pair, collects its state and hands
 * that state to a stateless content function. The content function reports every user action back
 * as a CollaborationContract event. The invite row, the role selectors and the remove buttons
 * appear only when the state marks the current user as owner. A removal waits in local state until
 * the user confirms it in a dialog, and only then is it sent to the ViewModel.
 */
package io.zaltabex.presentation.collaboration.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.collaboration.Collaborator
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.CollaboratorStatus
import io.zaltabex.presentation.collaboration.viewmodel.CollaborationContract
import io.zaltabex.presentation.collaboration.viewmodel.CollaborationViewModel
import io.zaltabex.ui.popup.SimpleConfirmationDialog

/** Roles an owner can give; there is one owner, so Owner is not offered. */
private val assignableRoles = listOf(CollaboratorRole.Editor, CollaboratorRole.Viewer)

/**
 * Who has access to [project]: the owner line and the collaborators with their roles. The owner
 * also invites by email and role, changes roles and removes collaborators.
 */
@Composable
fun CollaborationScreen(project: Project, currentUser: KMAuthUser) {
    // The key joins the project id and the user id, so a different project or user gets its own
    // ViewModel instead of reusing one built with other arguments. The factory lambda runs only
    // when no ViewModel exists yet for that key.
    val viewModel: CollaborationViewModel = viewModel(key = "collaboration-${project.id}-${currentUser.id}") {
        CollaborationViewModel(currentUser, project)
    }
    val state by viewModel.state.collectAsState()
    // The content reads only the state it is given and reports actions through onEvent, so every
    // change to shared data goes through the ViewModel.
    CollaborationContent(state = state, onEvent = viewModel::setEvent)
}

@Composable
private fun CollaborationContent(
    state: CollaborationContract.State,
    onEvent: (CollaborationContract.Event) -> Unit,
) {
    // Holds the collaborator waiting for confirmation; null means no dialog is shown. It lives in
    // remember, so it survives recomposition but is not part of the ViewModel state.
    var toRemove by remember { mutableStateOf<Collaborator?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Colaboración", style = MaterialTheme.typography.headlineSmall)
        // Blank parts are dropped before joining. With both set the line reads "name · email";
        // with a blank name it shows only the email, with no stray separator.
        Text(
            text = "Propietario: " + listOf(state.ownerName, state.ownerEmail).filter { it.isNotBlank() }.joinToString(" · "),
            style = MaterialTheme.typography.bodyLarge,
        )

        // Non-owners get no invite row at all, not a disabled one.
        if (state.isCurrentUserOwner) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                OutlinedTextField(
                    value = state.inviteEmail,
                    onValueChange = { onEvent(CollaborationContract.Event.OnInviteEmailChanged(it)) },
                    label = { Text("Email") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                RoleSelector(
                    role = state.inviteRole,
                    onRoleSelected = { onEvent(CollaborationContract.Event.OnInviteRoleChanged(it)) },
                )
                // Disabled while state.isInviting is true, so a second click cannot send OnInvite
                // again during that time.
                Button(
                    onClick = { onEvent(CollaborationContract.Event.OnInvite) },
                    enabled = !state.isInviting,
                ) {
                    Text("Invitar")
                }
            }
        }

        state.error?.let {
            Text(it, color = MaterialTheme.colorScheme.error)
        }

        HorizontalDivider()
        // Only adds the empty message; the LazyColumn below is still composed, with no items.
        if (state.collaborators.isEmpty()) {
            Text("Nadie más tiene acceso a este proyecto.", style = MaterialTheme.typography.bodyMedium)
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying rows by id keeps each row's remembered state, such as an open role menu, with
            // its collaborator when the list reorders or a row is removed.
            items(state.collaborators, key = { it.id }) { collaborator ->
                CollaboratorRow(
                    collaborator = collaborator,
                    canEdit = state.isCurrentUserOwner,
                    onRoleChanged = { onEvent(CollaborationContract.Event.OnRoleChanged(collaborator.id, it)) },
                    onRemove = { toRemove = collaborator },
                )
            }
        }
    }

    // Confirming (onDiscard) sends OnRemove and then clears toRemove. Dismissing only clears it,
    // so nothing is sent.
    toRemove?.let { collaborator ->
        SimpleConfirmationDialog(
            dialogText = "¿Quitar a ${collaborator.email} del proyecto?",
            onDiscard = {
                onEvent(CollaborationContract.Event.OnRemove(collaborator.id))
                toRemove = null
            },
            onDismiss = { toRemove = null },
            confirmtext = "Quitar",
            contentColor = MaterialTheme.colorScheme.error,
        )
    }
}

@Composable
private fun CollaboratorRow(
    collaborator: Collaborator,
    canEdit: Boolean,
    onRoleChanged: (CollaboratorRole) -> Unit,
    onRemove: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(collaborator.email, style = MaterialTheme.typography.bodyLarge)
            Text(
                text = when (collaborator.status) {
                    CollaboratorStatus.Pending -> "Invitación pendiente"
                    CollaboratorStatus.Accepted -> "Invitación aceptada"
                },
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Owners get a role selector and a remove button; everyone else sees the role as plain
        // text.
        if (canEdit) {
            RoleSelector(role = collaborator.role, onRoleSelected = onRoleChanged)
            IconButton(onClick = onRemove) {
                Icon(Icons.Outlined.Delete, contentDescription = "Quitar ${collaborator.email}")
            }
        } else {
            Text(collaborator.role.label, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
private fun RoleSelector(role: CollaboratorRole, onRoleSelected: (CollaboratorRole) -> Unit) {
    // Each selector keeps its own open or closed flag, so opening one row's menu leaves the others
    // closed.
    var expanded by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { expanded = true }) {
            Text(role.label)
            Icon(Icons.Outlined.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Only Editor and Viewer are listed. Picking the role already held just closes the
            // menu, with no callback.
            assignableRoles.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.label) },
                    onClick = {
                        expanded = false
                        if (option != role) onRoleSelected(option)
                    },
                )
            }
        }
    }
}
