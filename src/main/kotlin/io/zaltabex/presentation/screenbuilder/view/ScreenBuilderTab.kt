/*
 * Shows a project's screens as a list in which a click opens a screen and each row's menu renames,
 * copies, moves or deletes it. ScreenBuilderTab holds two nullable states, one for the screen to
 * delete and one for the screen to rename. A row's menu sets one of them, which brings up the
 * matching dialog, and the dialog clears it before it calls the caller's callback. Rows only
 * report a step of -1 or +1, and ScreenBuilderTab turns that step into a pair of from and to
 * indices using the row's index. The list never changes the project itself; every change goes out
 * through the callbacks.
 */
package io.zaltabex.presentation.screenbuilder.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import io.zaltabex.Res
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.modify_screen_name
import org.jetbrains.compose.resources.stringResource

/**
 * The screens of [project]: a click opens one on the canvas ([onChangeActiveScreen]); each row's
 * menu renames it ([onEditScreen] gets a copy with the new name), copies it, moves it up or down
 * ([onMoveScreen] gets the from and to indices) or deletes it after [DeleteScreenDialog]
 * ([onDeleteScreen]). [onAddScreen] gets a new screen to add. [onCodeChange] is for a screen's
 * title (screen, new title); the list does not edit titles.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun ScreenBuilderTab(
    project: Project,
    onDeleteScreen: (Project, Screen) -> Unit,
    onEditScreen: (Screen) -> Unit,
    onChangeActiveScreen: (Screen) -> Unit,
    onAddScreen: (Screen) -> Unit,
    onDuplicateScreen: (Screen) -> Unit,
    onMoveScreen: (Pair<Int, Int>) -> Unit,
    onCodeChange: (Screen, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // While non-null, the delete dialog is shown for this screen. A row's Delete item sets it, and
    // both dismiss and confirm set it back to null.
    var screenToDelete by remember { mutableStateOf<Screen?>(null) }
    // Follows the same pattern as screenToDelete, but for the rename dialog.
    var screenToRename by remember { mutableStateOf<Screen?>(null) }
    // Taken as a list so that the rows can be indexed and the last index can be found for the move
    // limits.
    val screens = project.screenHolder.screens.toList()
    Column(modifier.fillMaxSize().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Pantallas", style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            // Each click passes a new Screen named "Screen"; whether names may repeat is left to
            // onAddScreen.
            IconButton(onClick = { onAddScreen(Screen(name = "Screen")) }, modifier = Modifier.testTag("ScreenBuilder/Add")) {
                Icon(Icons.Outlined.Add, contentDescription = "Añadir pantalla")
            }
        }
        LazyColumn {
            // Rows are keyed by screen.id, so a row's remembered menu state stays with its screen
            // when the order changes. LazyColumn requires these keys to be unique. For example,
            // with three screens, index 0 gets no move-up item and index 2 gets no move-down item.
            // Moving the row at index 1 down sends 1 to 2.
            itemsIndexed(screens, key = { _, screen -> screen.id }) { index, screen ->
                ScreenRow(
                    screen = screen,
                    canMoveUp = index > 0,
                    canMoveDown = index < screens.size - 1,
                    onClick = { onChangeActiveScreen(screen) },
                    onRename = { screenToRename = screen },
                    onDuplicate = { onDuplicateScreen(screen) },
                    onMove = { offset -> onMoveScreen(index to index + offset) },
                    onDelete = { screenToDelete = screen },
                )
            }
        }
    }
    // The dialog is drawn after the Column. The state is cleared before onDeleteScreen runs, and
    // the callback gets the project and the screen that were captured when the dialog opened.
    screenToDelete?.let { screen ->
        DeleteScreenDialog(
            screen = screen,
            onDismiss = { screenToDelete = null },
            onConfirm = {
                screenToDelete = null
                onDeleteScreen(project, screen)
            },
        )
    }
    // On confirm, the callback gets a copy of the screen with only the name replaced, not the
    // original object.
    screenToRename?.let { screen ->
        RenameScreenDialog(
            screen = screen,
            onDismiss = { screenToRename = null },
            onConfirm = { name ->
                screenToRename = null
                onEditScreen(screen.copy(name = name))
            },
        )
    }
}

/**
 * Draws one row of the list. The background shows whether the screen is selected, a home icon
 * marks the default screen, and a menu lists the actions allowed for that row.
 */
@Composable
private fun ScreenRow(
    screen: Screen,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onClick: () -> Unit,
    onRename: () -> Unit,
    onDuplicate: () -> Unit,
    onMove: (Int) -> Unit,
    onDelete: () -> Unit,
) {
    // This is per-row menu state. Every menu item closes the menu before it runs its action.
    var menuOpen by remember { mutableStateOf(false) }
    val selected = screen.isSelected.value
    // Background comes before clickable, so the click ripple is drawn over the row color. Padding
    // comes after clickable, so the start inset is clickable too. The test tag uses the screen
    // name, so two screens with the same name get the same tag.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(start = 8.dp)
            .testTag("ScreenBuilder/Screen/${screen.name}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (screen.isDefault.value) {
            Icon(Icons.Outlined.Home, contentDescription = "Pantalla inicial", modifier = Modifier.size(16.dp).padding(end = 4.dp))
        }
        Text(screen.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        // The Box anchors the DropdownMenu to the position of the icon button.
        Box {
            IconButton(onClick = { menuOpen = true }, modifier = Modifier.testTag("ScreenBuilder/Menu/${screen.name}")) {
                Icon(Icons.Outlined.MoreVert, contentDescription = "Opciones de ${screen.name}")
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                DropdownMenuItem(
                    text = ScreenBuilderTabParts.renameScreenMenuText,
                    leadingIcon = ScreenBuilderTabParts.renameScreenMenuIcon,
                    onClick = { menuOpen = false; onRename() },
                )
                DropdownMenuItem(
                    text = ScreenBuilderTabParts.copyScreenMenuText,
                    leadingIcon = ScreenBuilderTabParts.copyScreenMenuIcon,
                    onClick = { menuOpen = false; onDuplicate() },
                )
                // Move items appear only when there is a neighbour on that side. The -1 or +1 step
                // is turned into an index pair by the caller's onMove lambda.
                if (canMoveUp) {
                    DropdownMenuItem(
                        text = { Text("Subir") },
                        leadingIcon = { Icon(Icons.Outlined.ArrowUpward, null, Modifier.size(16.dp)) },
                        onClick = { menuOpen = false; onMove(-1) },
                    )
                }
                if (canMoveDown) {
                    DropdownMenuItem(
                        text = { Text("Bajar") },
                        leadingIcon = { Icon(Icons.Outlined.ArrowDownward, null, Modifier.size(16.dp)) },
                        onClick = { menuOpen = false; onMove(1) },
                    )
                }
                // This item only opens the confirmation dialog through onDelete; nothing is
                // deleted here.
                DropdownMenuItem(
                    text = ScreenBuilderTabParts.deleteScreenMenuText,
                    leadingIcon = ScreenBuilderTabParts.deleteScreenMenuIcon,
                    onClick = { menuOpen = false; onDelete() },
                )
            }
        }
    }
}

/** Asks before deleting [screen]. */
@Composable
fun DeleteScreenDialog(
    screen: Screen,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Tapping outside the dialog and pressing cancel both call onDismiss. The confirm label uses
    // the theme's error color.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("¿Eliminar la pantalla ${screen.name}?") },
        text = { Text("Se eliminarán la pantalla y todos sus componentes.") },
        confirmButton = { TextButton(onClick = onConfirm, content = ScreenBuilderTabParts.deleteConfirmButtonText) },
        dismissButton = { TextButton(onClick = onDismiss, content = ScreenBuilderTabParts.cancelButtonText) },
    )
}

/**
 * Edits the name in local state and allows confirming only when the text is not blank. It passes
 * the text trimmed, so " Home " becomes "Home".
 */
@Composable
private fun RenameScreenDialog(screen: Screen, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // The field is seeded from screen.name only when the dialog enters composition. Because the
    // caller drops the dialog after dismiss or confirm, each opening starts again from the
    // screen's name at that moment.
    var name by remember { mutableStateOf(screen.name) }
    // Blank input such as "   " marks the field as an error and disables the confirm button.
    val valid = name.isNotBlank()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(Res.string.modify_screen_name)) },
        text = {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                singleLine = true,
                isError = !valid,
                modifier = Modifier.testTag("ScreenBuilder/NameField"),
            )
        },
        confirmButton = { TextButton(onClick = { onConfirm(name.trim()) }, enabled = valid) { Text("Aceptar") } },
        dismissButton = { TextButton(onClick = onDismiss, content = ScreenBuilderTabParts.cancelButtonText) },
    )
}
