package io.zaltabex.presentation.view.organisms.propertyeditor

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import io.zaltabex.domain.model.project.Project

/** A dropdown of [items] (shown by toString; [label] for a blank one); reports the picked index and item. */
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
    var expanded by remember { mutableStateOf(false) }
    fun text(item: T?) = item?.toString()?.ifBlank { label } ?: label
    Box(modifier) {
        OutlinedButton(onClick = { expanded = true }) { Text(text(selectedIndex?.let { items.getOrNull(it) })) }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            items.forEachIndexed { index, item ->
                DropdownMenuItem(text = { Text(text(item)) }, onClick = { expanded = false; onItemSelected(index, item) })
            }
        }
    }
}
