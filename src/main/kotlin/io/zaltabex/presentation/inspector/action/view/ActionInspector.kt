package io.zaltabex.presentation.inspector.action.view

import io.zaltabex.presentation.inspector.view.InspectorSectionBar
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.domain.model.action.Action
import io.zaltabex.domain.model.action.FirestoreAction
import io.zaltabex.domain.model.action.Navigation
import io.zaltabex.domain.model.action.ShowMessaging
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.domain.model.type.ZaltaBexType
import io.zaltabex.ui.icon.ZaltaBexIcon

/** The text of the button that opens the list of actions to add. */
const val ADD_ACTION_DESCRIPTION = "Añadir acción"

/**
 * Lists what a click on [node] does (its actions, in order), adds one picked from the categories
 * (navigation, UI messages, Firestore), and edits or deletes the selected one. Every change goes
 * through [ComposeNodeCallbacks.onActionsUpdated] with the whole new list.
 */
@Composable
fun ActionInspector(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
    modifier: Modifier = Modifier,
) {
    // Both reset when another node is inspected.
    var addMenuOpened by remember(node.id) { mutableStateOf(false) }
    var selectedIndex by remember(node.id) { mutableStateOf<Int?>(null) }
    val actions = node.actions.toList()
    val actionInEdit = selectedIndex?.let { actions.getOrNull(it) }

    fun updateActions(newActions: List<Action>) = composeNodeCallbacks.onActionsUpdated(node, newActions)
    fun addAction(action: Action) {
        updateActions(actions + action)
        selectedIndex = actions.size
        addMenuOpened = false
    }

    Column(modifier = modifier.fillMaxWidth()) {
        InspectorSectionBar("ACCIONES") {
            IconButton(onClick = { addMenuOpened = !addMenuOpened }, modifier = Modifier.size(24.dp)) {
                ZaltaBexIcon(
                    icon = if (addMenuOpened) Icons.Outlined.Close else Icons.Outlined.Add,
                    contentDescription = ADD_ACTION_DESCRIPTION,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.surface,
                )
            }
        }

        if (addMenuOpened) {
            ActionPicker(project = project, node = node, actionInEdit = actionInEdit, onActionSelected = ::addAction)
            HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
        }

        if (actions.isEmpty()) {
            Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
                ActionInspectorParts.editActionsHint()
            }
        }
        actions.forEachIndexed { index, action ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { selectedIndex = if (selectedIndex == index) null else index }
                    .selectedActionModifier(actionInEdit) { selectedIndex == index }
                    .padding(start = 12.dp, end = 4.dp, top = 2.dp, bottom = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(action.name, style = MaterialTheme.typography.bodyMedium)
                    actionSummary(project, action)?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                IconButton(
                    onClick = {
                        updateActions(actions.filterIndexed { i, _ -> i != index })
                        selectedIndex = null
                    },
                    modifier = Modifier.size(28.dp),
                ) {
                    ZaltaBexIcon(
                        icon = Icons.Outlined.Delete,
                        contentDescription = "Borrar acción ${index + 1}",
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.error,
                    )
                }
            }
        }

        if (actionInEdit != null) {
            val index = selectedIndex!!
            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
                ActionDetail(
                    project = project,
                    node = node,
                    action = actionInEdit,
                    onEditAction = { edited -> updateActions(actions.mapIndexed { i, a -> if (i == index) edited else a }) },
                )
            }
        }
    }
}

/** The actions that can be added, by category; Firestore's come from [FirestoreContent]. */
@Composable
private fun ActionPicker(
    project: Project,
    node: ComposeNode,
    actionInEdit: Action?,
    onActionSelected: (Action) -> Unit,
) {
    val entries = mapOf(
        ActionCategory.Navigation to listOf(
            SubEntry("Navegar a pantalla", Icons.AutoMirrored.Outlined.ArrowForward) {
                val current = project.screenHolder.screens.firstOrNull { it.rootNode.value.contains(node) }
                val target = project.screenHolder.screens.firstOrNull { it != current } ?: current
                onActionSelected(Navigation.NavigateTo(screenId = target?.id.orEmpty()))
            },
            SubEntry("Volver atrás", Icons.AutoMirrored.Outlined.ArrowBack) {
                onActionSelected(Navigation.NavigateBack)
            },
        ),
        ActionCategory.UI to listOf(
            SubEntry("Mostrar snackbar", Icons.Outlined.TextFields) {
                onActionSelected(ShowMessaging.Snackbar(StringProperty.StringIntrinsicValue("Mensaje")))
            },
        ),
    )
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        entries.forEach { (category, subEntries) ->
            CategoryLabel(category)
            subEntries.forEach { entry ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = entry.action)
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ZaltaBexIcon(icon = entry.icon, contentDescription = null, modifier = Modifier.size(16.dp))
                    Text(
                        entry.label,
                        modifier = Modifier.padding(start = 8.dp),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
        CategoryLabel(ActionCategory.Data)
        Box(modifier = Modifier.padding(start = 8.dp)) {
            FirestoreContent(project = project, actionInEdit = actionInEdit, onActionSelected = onActionSelected)
        }
    }
}

@Composable
private fun CategoryLabel(category: ActionCategory) {
    Text(
        text = category.label,
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(start = 12.dp, top = 4.dp),
    )
}

/** The editor of one action's settings. */
@Composable
private fun ActionDetail(
    project: Project,
    node: ComposeNode,
    action: Action,
    onEditAction: (Action) -> Unit,
) {
    when (action) {
        is ShowMessaging.Snackbar -> PropertyValueField(
            project = project,
            label = "Mensaje",
            property = action.message,
            type = ZaltaBexType.StringType(),
            onPropertyChanged = { onEditAction(action.copy(message = it)) },
        )

        is Navigation.NavigateTo -> {
            var expanded by remember { mutableStateOf(false) }
            val screens = project.screenHolder.screens
            Box {
                OutlinedButton(onClick = { expanded = true }) {
                    Text(screens.firstOrNull { it.id == action.screenId }?.name ?: "Pantalla")
                }
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    screens.forEach { screen ->
                        DropdownMenuItem(
                            text = { Text(screen.name) },
                            onClick = {
                                expanded = false
                                onEditAction(action.copy(screenId = screen.id))
                            },
                        )
                    }
                }
            }
        }

        is Navigation.NavigateBack -> Text("Vuelve a la pantalla anterior.", style = MaterialTheme.typography.bodySmall)

        is FirestoreAction.SaveToFirestore ->
            SaveToFirestoreContentDetail(project, action, node, onEditAction)

        is FirestoreAction.UpdateDocument ->
            UpdateFirestoreDocumentContentDetail(project, action, node, onEditAction)

        is FirestoreAction.DeleteDocument ->
            DeleteFirestoreDocumentContentDetail(project, action, node, onEditAction)
    }
}

/** One line about what [action] is set to, or null when there is nothing to say. */
private fun actionSummary(project: Project, action: Action): String? = when (action) {
    is ShowMessaging.Snackbar -> action.message.displayText(project)
    is Navigation.NavigateTo -> project.screenHolder.screens.firstOrNull { it.id == action.screenId }?.name
    is FirestoreAction -> action.collectionId
    else -> null
}
