/*
 * Edits a colour in one of two ways: pick a Material 3 theme role from a menu that opens on the
 * swatch, or type a hex value that parseHexColor turns into a Color. The swatch paints the
 * wrapper's resolved colour. The text field shows the role's code name when a role is set, and
 * otherwise the literal colour as eight hex digits. Typed text is reported only when it parses,
 * and the same parse decides the field's validation message.
 */
package io.zaltabex.presentation.view.organisms.propertyeditor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.wrapper.ColorWrapper
import io.zaltabex.domain.model.parameter.wrapper.Material3ColorWrapper
import io.zaltabex.editor.validator.ValidateResult
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

/**
 * A colour editor: a swatch that opens the theme roles ([onThemeColorChanged]) and a hex field
 * (`RRGGBB` or `AARRGGBB`, reported through [onColorChanged]).
 */
@Composable
fun ColorPropertyEditor(
    label: String,
    value: ColorWrapper?,
    onColorChanged: (Color) -> Unit,
    onThemeColorChanged: (Material3ColorWrapper) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only the swatch opens the role menu; picking a role or dismissing the menu closes it again.
    var menuOpen by remember { mutableStateOf(false) }
    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box {
            // A null value and Color.Unspecified both paint the swatch transparent, so only its
            // outline border shows.
            Box(
                Modifier
                    .size(22.dp)
                    .background(value?.getColor()?.takeIf { it != Color.Unspecified } ?: Color.Transparent, RoundedCornerShape(4.dp))
                    .border(0.5.dp, MaterialTheme.colorScheme.outline, RoundedCornerShape(4.dp))
                    .clickable { menuOpen = true },
            )
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Each entry previews its role as resolved from the current MaterialTheme colour
                // scheme.
                Material3ColorWrapper.entries.forEach { role ->
                    DropdownMenuItem(
                        text = { Text(role.codeName) },
                        leadingIcon = {
                            Box(Modifier.size(14.dp).background(role.fromScheme(MaterialTheme.colorScheme), RoundedCornerShape(3.dp)))
                        },
                        onClick = {
                            menuOpen = false
                            onThemeColorChanged(role)
                        },
                    )
                }
            }
        }
        // A theme role takes precedence over a literal colour in the displayed text; e.g. opaque
        // red shows as FFFF0000, and a null value shows as empty.
        BasicEditableTextProperty(
            value = value?.colorProvider?.codeName ?: value?.color?.let { "%08X".format(it.toArgb()) } ?: "",
            onValueChange = { text -> parseHexColor(text)?.let(onColorChanged) },
            modifier = Modifier.width(96.dp),
            label = label,
            validator = { text ->
                if (parseHexColor(text) != null) ValidateResult.Success else ValidateResult.Failure("Color hex: RRGGBB o AARRGGBB")
            },
            compact = true,
        )
    }
}

/** Parses `RRGGBB` / `AARRGGBB` (with or without `#` / `0x`) into a colour; null when it isn't one. */
internal fun parseHexColor(text: String): Color? {
    // Trimming runs before the prefixes are stripped, so " #FF0000 " reduces to FF0000.
    val hex = text.trim().removePrefix("#").removePrefix("0x").removePrefix("0X")
    val argb = when (hex.length) {
        // Six digits get full alpha: FF0000 becomes 0x00FF0000 or 0xFF000000 = 0xFFFF0000, which
        // is opaque red.
        6 -> hex.toLongOrNull(16)?.let { it or 0xFF000000 }
        // Eight digits keep their own alpha. Parsing into a Long lets values above 0x7FFFFFFF,
        // such as FF000000, parse without overflow.
        8 -> hex.toLongOrNull(16)
        else -> null
    } ?: return null
    // toInt keeps the low 32 bits, the ARGB pattern that Color(Int) takes; e.g. 0xFFFF0000 becomes
    // the Int -65536, still opaque red.
    return Color(argb.toInt())
}
