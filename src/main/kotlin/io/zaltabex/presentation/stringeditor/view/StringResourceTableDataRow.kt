package io.zaltabex.presentation.stringeditor.view

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.domain.model.project.string.StringResource
import io.zaltabex.ui.textfield.SmallOutlinedTextField

/** Width of the selection column, which stays put while the other columns scroll. */
internal val SelectionColumnWidth = 44.dp

/** Width of a locale column the user has not resized. */
internal val DefaultLocaleColumnWidth = 220.dp

/**
 * One row of the string table: a selection checkbox, then the key, the description and one cell
 * per supported locale, scrolled sideways with [scrollState] like the header. A cell reports its
 * text when it loses focus or on Enter, and only if it changed. A non-default locale cell of a
 * resource whose translations are out of date shows the sync icon.
 */
@Composable
fun StringResourceTableDataRow(
    resource: StringResource,
    supportedLocales: List<ResourceLocale>,
    defaultLocale: ResourceLocale,
    isSelected: Boolean,
    onSelectionChange: (Boolean) -> Unit,
    onKeyChange: (String) -> Unit,
    onDescriptionChange: (String) -> Unit,
    onValueChange: (ResourceLocale, String) -> Unit,
    keyWidth: Dp,
    descriptionWidth: Dp,
    localeWidths: Map<ResourceLocale, Dp>,
    scrollState: ScrollState,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isSelected) MaterialTheme.colorScheme.surfaceContainer else MaterialTheme.colorScheme.surface),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.width(SelectionColumnWidth), contentAlignment = Alignment.Center) {
            Checkbox(
                checked = isSelected,
                onCheckedChange = onSelectionChange,
                modifier = Modifier.testTag("select:${resource.key}"),
            )
        }
        Row(
            modifier = Modifier.horizontalScroll(scrollState),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StringTableCell(resource.key, keyWidth, onKeyChange, "key:${resource.key}")
            Spacer(Modifier.width(ColumnDividerWidth))
            StringTableCell(resource.description.orEmpty(), descriptionWidth, onDescriptionChange, "description:${resource.key}")
            supportedLocales.forEach { locale ->
                Spacer(Modifier.width(ColumnDividerWidth))
                Row(
                    modifier = Modifier.width(localeWidths[locale] ?: DefaultLocaleColumnWidth),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    StringTableCell(
                        value = resource.values[locale].orEmpty(),
                        width = null,
                        onCommit = { onValueChange(locale, it) },
                        tag = "value:${resource.key}:${locale.languageCode}",
                        modifier = Modifier.weight(1f),
                    )
                    if (resource.needsTranslationUpdate && locale != defaultLocale) {
                        Box(Modifier.padding(start = 4.dp)) {
                            StringResourceEditorScreenParts.syncIcon()
                        }
                    }
                }
            }
            Spacer(Modifier.width(ColumnDividerWidth))
        }
    }
}

/** An inline text cell: edits locally and hands the text to [onCommit] once editing ends. */
@Composable
private fun StringTableCell(
    value: String,
    width: Dp?,
    onCommit: (String) -> Unit,
    tag: String,
    modifier: Modifier = Modifier,
) {
    var text by remember(value) { mutableStateOf(value) }
    // The last text handed on, so Enter followed by the focus loss it causes reports once.
    var committed by remember(value) { mutableStateOf(value) }
    var wasFocused by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val commit = {
        if (text != committed) {
            committed = text
            onCommit(text)
        }
    }
    SmallOutlinedTextField(
        value = text,
        onValueChange = { text = it },
        singleLine = true,
        modifier = modifier
            .then(if (width != null) Modifier.width(width) else Modifier)
            .padding(vertical = 4.dp)
            .testTag(tag)
            .onFocusChanged { focus ->
                if (wasFocused && !focus.isFocused) commit()
                wasFocused = focus.isFocused
            }
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
                    commit()
                    focusManager.clearFocusSafely()
                    true
                } else {
                    false
                }
            },
    )
}

private fun FocusManager.clearFocusSafely() = runCatching { clearFocus() }

/** A header label, in the header's small type. */
@Composable
internal fun StringTableHeaderText(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
        maxLines = 1,
    )
}
