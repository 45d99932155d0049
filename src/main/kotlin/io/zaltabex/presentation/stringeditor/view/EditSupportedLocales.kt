/*
 * Lets the user choose which locales the project supports. A search field filters every
 * ResourceLocale entry, and each row of the lazy list is drawn by the remembered item content,
 * which receives the shared selection state. The selection is kept apart from the filter, so
 * narrowing the search does not lose choices made on rows that are now hidden. Apply reads that
 * selection once and passes it to onApply, and Cancel or dismissing the dialog calls onDismiss
 * without applying anything.
 */
package io.zaltabex.presentation.stringeditor.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.project.string.ResourceLocale
import java.util.Locale

/**
 * Dialog choosing the project's locales: a search over every locale, one checkable row each (the
 * default locale dimmed and always kept). Apply hands [onApply] the chosen locales: the current
 * ones still chosen in their order, then the new ones.
 */
@Composable
fun EditSupportedLocales(
    supportedLocales: List<ResourceLocale>,
    defaultLocale: ResourceLocale,
    onApply: (List<ResourceLocale>) -> Unit,
    onDismiss: () -> Unit,
) {
    // The selection starts with the supported locales plus the default, which is added if it is
    // missing, so the default is always in the chosen set. It is remembered without keys, so a new
    // query does not reset it. For example, supported [es] with default en starts as {es, en}.
    val selectedLocales = remember { mutableStateOf((supportedLocales + defaultLocale).toSet()) }
    var query by remember { mutableStateOf("") }
    // The list is rebuilt only when the query changes. A blank query keeps all entries. Otherwise
    // the trimmed query is matched, ignoring case, against the language code or the English
    // display name, so a locale whose code is de matches both "de" and "germ".
    val items = remember(query) {
        ResourceLocale.entries.filter { locale ->
            query.isBlank() ||
                locale.languageCode.contains(query.trim(), ignoreCase = true) ||
                Locale.forLanguageTag(locale.languageCode).getDisplayName(Locale.ENGLISH).contains(query.trim(), ignoreCase = true)
        }
    }
    // The content is rebuilt when the filtered list or the default changes. selectedLocales is the
    // same state object on every call, so it does not need to be a key.
    val itemContent = remember(items, defaultLocale) { EditSupportedLocalesItem(items, defaultLocale, selectedLocales) }

    // Apply keeps the current locales that are still chosen, in their old order, then appends the
    // newly chosen ones in enum order. For example, supported [fr, en] with {en, fr, ja} chosen
    // gives [fr, en, ja].
    AlertDialog(
        onDismissRequest = onDismiss,
        title = StringResourceEditorScreenParts.editSupportedLocalesTitle,
        text = {
            Column(
                modifier = Modifier.width(420.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    singleLine = true,
                    placeholder = StringResourceEditorScreenParts.searchLocalesPlaceholder,
                    leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                    modifier = Modifier.fillMaxWidth().testTag("locale-search"),
                )
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().height(360.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Rows are keyed by language code, so a row keeps its identity when the filter
                    // shifts it to a new index.
                    items(
                        count = items.size,
                        key = EditSupportedLocalesItemKey({ it.languageCode }, items),
                        contentType = EditSupportedLocalesItemContentType(EditSupportedLocalesNullItemType, items),
                    ) { index ->
                        itemContent(this, index)
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    val chosen = selectedLocales.value
                    onApply(supportedLocales.filter { it in chosen } + ResourceLocale.entries.filter { it in chosen && it !in supportedLocales })
                },
                content = StringResourceEditorScreenParts.applyChangeButtonText,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = StringResourceEditorScreenParts.editLocalesCancelButtonText)
        },
    )
}
