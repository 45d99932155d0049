/*
 * Edits the Material 3 colour roles of a project's theme and previews them. Each role gets one row
 * with a circle showing its colour, a hex field, a row of swatches and a reset button. A 320 dp
 * preview drawn in that theme sits to the right. The rows never write the theme themselves: each
 * edit becomes an event to a ThemeEditorViewModel held per user and project, which changes
 * project.themeHolder and saves the project. The rows and the preview read their colours from that
 * same holder. parseHexColor and toHex convert between the field's text and Color.
 */
package io.zaltabex.presentation.themeeditor.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RestartAlt
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.domain.model.parameter.wrapper.Material3ColorWrapper
import io.zaltabex.domain.model.project.Project
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.presentation.themeeditor.viewmodel.ThemeEditorContract.Event
import io.zaltabex.presentation.themeeditor.viewmodel.ThemeEditorViewModel

/** A few colours to pick with one click. */
private val swatches = listOf(
    0xFF6750A4, 0xFF1E88E5, 0xFF00897B, 0xFF43A047, 0xFFF9A825, 0xFFE53935, 0xFF6D4C41, 0xFF212121, 0xFFFFFFFF,
).map { Color(it) }

/**
 * The theme editor of [project]: each colour role of the designed app with its colour, edited by
 * hex code or a swatch, and a preview in that theme.
 */
@Composable
fun ThemeEditor(project: Project) {
    // With no signed-in user, the key holds the text "null" in place of the id, so a signed-out
    // session still gets one view model per project.
    val user = LocalKMAuthUser.current
    // The factory lambda runs only when no view model has this key, so a different project or user
    // gets a new ThemeEditorViewModel instead of one bound to the old project.
    val viewModel = viewModel(key = "theme-editor:${user?.id}:${project.id}") { ThemeEditorViewModel(user, project) }
    // This is the holder the view model changes, so the rows and the preview both read what the
    // last event wrote.
    val theme = project.themeHolder
    Row(Modifier.fillMaxSize()) {
        // weight(1f) gives the list all the width left beside the divider and the fixed 320 dp
        // preview.
        LazyColumn(Modifier.weight(1f).fillMaxHeight().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            item { Text("Colores del tema", style = MaterialTheme.typography.titleLarge) }
            // One row per entry of Material3ColorWrapper. Each callback captures its role, so the
            // event says which role changed.
            items(Material3ColorWrapper.entries) { role ->
                ColorRoleRow(
                    role = role,
                    color = theme.colorOf(role),
                    onColorChanged = { viewModel.setEvent(Event.OnColorChanged(role, it)) },
                    onReset = { viewModel.setEvent(Event.OnColorReset(role)) },
                )
            }
        }
        VerticalDivider()
        Box(Modifier.width(320.dp).fillMaxHeight().padding(16.dp)) {
            // The nested MaterialTheme swaps the colour scheme only inside the preview. The editor
            // around it keeps the app's own colours.
            MaterialTheme(colorScheme = theme.colorScheme()) {
                Surface(color = MaterialTheme.colorScheme.background, shape = RoundedCornerShape(12.dp), shadowElevation = 2.dp) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Vista previa", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onBackground)
                        // The empty onClick means the button only shows the theme's colours and
                        // does nothing when pressed.
                        Button(onClick = {}) { Text("Botón") }
                        Card { Text("Tarjeta", Modifier.padding(16.dp)) }
                        Text("Texto secundario", color = MaterialTheme.colorScheme.secondary)
                    }
                }
            }
        }
    }
}

/**
 * One role's row. The typed text is held here, so a half-typed or invalid hex stays in the field
 * without being sent. Only text that parses goes up through onColorChanged. Swatch clicks and
 * resets go straight to the callbacks.
 */
@Composable
private fun ColorRoleRow(role: Material3ColorWrapper, color: Color, onColorChanged: (Color) -> Unit, onReset: () -> Unit) {
    // remember(color) rebuilds the text whenever the colour passed in changes. For example, once a
    // typed "ff0000" has been accepted and comes back as the colour, the field shows "#FF0000".
    var text by remember(color) { mutableStateOf(color.toHex()) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The outline keeps a white or transparent colour visible as a circle.
        Box(Modifier.size(28.dp).clip(CircleShape).background(color).border(1.dp, MaterialTheme.colorScheme.outline, CircleShape))
        Text(role.codeName, modifier = Modifier.width(150.dp), style = MaterialTheme.typography.bodyMedium)
        // isError is worked out again from the current text on each recomposition, so an empty or
        // short entry shows as an error.
        OutlinedTextField(
            value = text,
            onValueChange = { value ->
                text = value
                parseHexColor(value)?.let(onColorChanged)
            },
            singleLine = true,
            isError = parseHexColor(text) == null,
            modifier = Modifier.width(140.dp).testTag("ThemeEditor/Hex/${role.name}"),
        )
        // A swatch sends its Color directly, with no text step. The field then follows through
        // remember(color) when the new colour comes back.
        swatches.forEach { swatch ->
            Box(
                Modifier
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(swatch)
                    .border(1.dp, MaterialTheme.colorScheme.outlineVariant, CircleShape)
                    .clickable { onColorChanged(swatch) },
            )
        }
        // Reset sends OnColorReset, which the view model turns into removing the role's entry from
        // the holder.
        IconButton(onClick = onReset) { Icon(Icons.Outlined.RestartAlt, contentDescription = "Restablecer") }
    }
}

/**
 * Opaque colours print as six digits and others as eight with alpha first. For example, 0xFFFF0000
 * gives "#FF0000" and 0x80FF0000 gives "#80FF0000". ushr is used because ARGB values with alpha of
 * 0x80 or more are negative Ints, and shr would fill with ones.
 */
private fun Color.toHex(): String = toArgb().let { if (it ushr 24 == 0xFF) "#%06X".format(it and 0xFFFFFF) else "#%08X".format(it) }

/** `#RRGGBB` or `#AARRGGBB` (the `#` optional), else null. */
internal fun parseHexColor(text: String): Color? {
    // Surrounding spaces and one leading '#' are dropped, so "  #1E88E5 " and "1E88E5" give the
    // same result.
    val hex = text.trim().removePrefix("#")
    // Only six or eight digits are accepted, so shorthand like "#FFF" gives null.
    if (hex.length != 6 && hex.length != 8) return null
    // Parsed as a Long because an eight-digit value such as FF000000 is 4278190080, beyond Int
    // range. Any non-hex character gives null.
    val value = hex.toLongOrNull(16) ?: return null
    // Six digits get full alpha ORed in, so "1E88E5" becomes 0xFF1E88E5. Eight digits are used as
    // they are.
    return Color(if (hex.length == 6) 0xFF000000 or value else value)
}
