/*
 * Draws a bordered, clickable face with the selected item's text and an arrow, and opens a menu
 * listing every item when clicked. Picking an entry closes the menu and passes its index and value
 * to the caller. Only the open/closed flag is kept here, so the caller holds the selection and
 * passes it back as selectedIndex.
 */
package io.zaltabex.presentation.view.organisms.propertyeditor

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.project.Project
import io.zaltabex.ui.modifier.hoverIconClickable

/**
 * A dropdown of [items] (shown by toString; [label] for a blank one or no selection); reports the
 * picked index and item. [dense] draws the smaller face used in inspector rows.
 */
@Composable
fun <T> BasicDropdownPropertyEditor(
    project: Project,
    items: List<T>,
    onItemSelected: (Int, T) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    selectedIndex: Int? = null,
    dense: Boolean = false,
) {
    // Set by a click on the face; cleared when the menu is dismissed or after an item is picked.
    var expanded by remember { mutableStateOf(false) }
    // Null and blank text both fall back to label; e.g. with label "Fuente", an item whose
    // toString is " " shows "Fuente".
    fun text(item: T?) = item?.toString()?.ifBlank { label } ?: label
    val colors = MaterialTheme.colorScheme
    Box(modifier) {
        Row(
            modifier = Modifier
                .border(0.5.dp, colors.outlineVariant, RoundedCornerShape(6.dp))
                .hoverIconClickable()
                .clickable { expanded = true }
                .padding(start = 8.dp, end = 2.dp, top = if (dense) 3.dp else 8.dp, bottom = if (dense) 3.dp else 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // getOrNull turns a null or out-of-range selectedIndex into null, so the face shows
            // label instead of throwing.
            Text(
                text = text(selectedIndex?.let { items.getOrNull(it) }),
                style = if (dense) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f, fill = false),
            )
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.onSurfaceVariant)
        }
        // The menu sits in the same Box as the face, so it opens anchored to it.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Indices follow the list order, so the caller can map the reported index straight
            // back into items.
            items.forEachIndexed { index, item ->
                DropdownMenuItem(text = { Text(text(item)) }, onClick = { expanded = false; onItemSelected(index, item) })
            }
        }
    }
}
