/*
 * Builds a generic dropdown where the caller draws both the closed face and each menu entry, and
 * this code keeps only the open/closed flag. The whole row is the click target that opens the
 * menu. An empty list shows one disabled dash, so an opened menu is never blank. The entry equal
 * to the selected item is drawn in the primary text colour.
 */
package io.zaltabex.presentation.view.organisms.propertyeditor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.project.Project
import io.zaltabex.ui.modifier.hoverIconClickable

/**
 * A dropdown whose closed face is [buttonContent] and whose menu draws each of [items] with
 * [itemContent] ([selectedItem] highlighted); a click reports the item's index and the item.
 */
@Composable
fun <T> DropdownProperty(
    project: Project,
    items: List<T>,
    onClick: (Int, T) -> Unit,
    buttonContent: @Composable () -> Unit,
    itemContent: @Composable (T) -> Unit,
    modifier: Modifier = Modifier,
    selectedItem: T? = null,
) {
    var expanded by remember { mutableStateOf(false) }
    // The row spans the full width and is at least 24dp tall, and all of it opens the menu,
    // whatever size buttonContent draws at.
    Box(
        modifier
            .fillMaxWidth()
            .heightIn(min = 24.dp)
            .hoverIconClickable()
            .clickable { expanded = true },
        contentAlignment = Alignment.CenterStart,
    ) {
        buttonContent()
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            if (items.isEmpty()) {
                // Being disabled, this placeholder reports nothing to onClick; it only stands in
                // for the missing items.
                DropdownMenuItem(text = { Text("—") }, onClick = { expanded = false }, enabled = false)
            }
            items.forEachIndexed { index, item ->
                DropdownMenuItem(
                    text = { itemContent(item) },
                    onClick = {
                        expanded = false
                        onClick(index, item)
                    },
                    colors = if (item == selectedItem) {
                        // Selection is matched with ==, so for data classes an equal copy is
                        // highlighted as well, and so is every equal item when the list holds
                        // duplicates.
                        androidx.compose.material3.MenuDefaults.itemColors(textColor = MaterialTheme.colorScheme.primary)
                    } else {
                        // Non-selected entries keep the default menu colours, so only the match
                        // stands out.
                        androidx.compose.material3.MenuDefaults.itemColors()
                    },
                )
            }
        }
    }
}
