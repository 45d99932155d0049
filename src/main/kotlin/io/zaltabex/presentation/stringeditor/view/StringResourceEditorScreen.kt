/*
 * Shows the string resource editor for one project. The entry point gets a view model keyed by
 * user and project, collects its state and hands both, with an event callback, to the content. The
 * content reads strings, locales and the default locale directly from the project's holder. It
 * takes the selection, the translating flag and the last error from the state, and it sends edits,
 * selection, translation, locale and delete requests as Events. Column widths, the shared
 * horizontal scroll, the dialog flags and the error dismissal are local remembered state. The
 * header and every row get the same widths and scroll, so the columns stay lined up.
 */
package io.zaltabex.presentation.stringeditor.view

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.Res
import io.zaltabex.default_locale_label
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.presentation.stringeditor.viewmodel.StringResourceEditorContract.Event
import io.zaltabex.presentation.stringeditor.viewmodel.StringResourceEditorContract.State
import io.zaltabex.presentation.stringeditor.viewmodel.StringResourceEditorViewModel
import io.zaltabex.ui.popup.SimpleConfirmationDialog
import org.jetbrains.compose.resources.stringResource

/** Narrowest a column can be dragged to. */
private val MinColumnWidth = 80.dp

/**
 * The string resource editor of [project], for the signed-in user: a table of the project's
 * strings with a column per supported locale.
 */
@Composable
fun StringResourceEditorScreen(project: Project) {
    // This is null when nobody is signed in. The key below then contains "null" in place of an id.
    val user = LocalKMAuthUser.current
    // Because the key includes the user id and the project id, changing either one gives a
    // separate view model. The factory runs only when no view model with that key exists yet.
    val viewModel = viewModel(key = "string-editor:${user?.id}:${project.id}") { StringResourceEditorViewModel(user, project) }
    // Each new state emitted by the view model recomposes the screen.
    val state by viewModel.state.collectAsState()
    // Translation is offered only when a user is present and their access token is neither null
    // nor blank.
    StringResourceEditorContent(
        project = project,
        state = state,
        canTranslate = !user?.accessToken.isNullOrBlank(),
        onEvent = viewModel::setEvent,
    )
}

/**
 * The editor's body: toolbar chips, the last error, the resizable table and the add and locale
 * dialogs. [canTranslate] is false when no signed-in user can call the translation service.
 */
@Composable
fun StringResourceEditorContent(
    project: Project,
    state: State,
    canTranslate: Boolean,
    onEvent: (Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // These copies are taken again on every recomposition, so the table always shows what the
    // holder held at that moment.
    val holder = project.stringResourceHolder
    val resources = holder.stringResources.toList()
    val supportedLocales = holder.supportedLocales.toList()
    val defaultLocale = holder.defaultLocale.value

    // The widths survive recomposition but start over when the content leaves composition. The key
    // and description columns start at 180dp and 220dp.
    var keyWidth by remember { mutableStateOf(180.dp) }
    var descriptionWidth by remember { mutableStateOf(220.dp) }
    // This map holds only the locales the user has resized; the others use
    // DefaultLocaleColumnWidth. It is a state map, so a drag recomposes the header and the rows
    // together.
    val localeWidths = remember { mutableStateMapOf<ResourceLocale, Dp>() }
    // One scroll state is used by the header's scrolling row and passed to every data row, so
    // scrolling sideways moves every column at once.
    val scrollState = rememberScrollState()

    var showAddDialog by remember { mutableStateOf(false) }
    var showLocalesDialog by remember { mutableStateOf(false) }
    var showDeleteConfirmation by remember { mutableStateOf(false) }
    // Keyed on the exception, so a new error resets the flag and is shown again, while a dismissed
    // one stays hidden across recompositions.
    var dismissedError by remember(state.exception) { mutableStateOf(false) }

    // Selected ids that no longer match a resource in the holder drop out, and the result keeps
    // the table's order.
    val selectedResources = resources.filter { it.id in state.selectedResourceIds }
    // If the default is the only supported locale, there is no locale to translate into.
    val hasTargetLocales = supportedLocales.any { it != defaultLocale }

    Column(modifier = modifier.fillMaxSize().padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Button(
                onClick = { showAddDialog = true },
                modifier = Modifier.height(32.dp).testTag("add-string"),
                content = StringResourceEditorScreenParts.addButtonText,
            )
            ActionChip(
                enabled = true,
                onClick = { showLocalesDialog = true },
                content = StringResourceEditorScreenParts.editSupportedLocalesChipContent,
            )
            // Translating needs a usable token, at least one target locale and a non-empty
            // selection. It also must not already be running, so a second request cannot start
            // while one is in progress.
            ActionChip(
                enabled = canTranslate && hasTargetLocales && selectedResources.isNotEmpty() && !state.isTranslating,
                onClick = { onEvent(Event.OnTranslateStrings) },
            ) {
                Icon(Icons.Outlined.Translate, contentDescription = null, modifier = Modifier.size(13.dp))
                Text("Traducir selección", fontSize = 12.sp)
            }
            // The enabled chip appears only when some resource is flagged as out of date.
            // Otherwise the same-looking chip from the parts object is shown disabled.
            if (canTranslate && resources.any { it.needsTranslationUpdate } && !state.isTranslating) {
                ActionChip(
                    enabled = true,
                    onClick = { onEvent(Event.OnTranslateNeedsUpdateStrings) },
                    content = StringResourceEditorScreenParts.updateTranslationsChipContent,
                )
            } else {
                StringResourceEditorScreenParts.updateTranslationsChip()
            }
            // This only opens the confirmation. Nothing is deleted until it is confirmed.
            ActionChip(
                enabled = selectedResources.isNotEmpty(),
                onClick = { showDeleteConfirmation = true },
                content = StringResourceEditorScreenParts.deleteStringResourcesChipContent,
            )
            if (state.isTranslating) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Text("Traduciendo…", fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
            }
            // This hint appears in the same cases that keep the translate chip disabled for lack
            // of a token.
            if (!canTranslate) {
                Text("Inicia sesión para traducir con IA", fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
            }
        }

        val error = state.exception
        // The error shows until the close button sets the flag. A later, different exception
        // brings the row back.
        if (error != null && !dismissedError) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // An exception without a message falls back to its toString text.
                Text(
                    text = error.message ?: error.toString(),
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 12.sp,
                    modifier = Modifier.weight(1f).testTag("string-editor-error"),
                )
                IconButton(onClick = { dismissedError = true }) {
                    Icon(Icons.Outlined.Close, contentDescription = null, modifier = Modifier.size(14.dp))
                }
            }
        }

        Spacer(Modifier.height(12.dp))

        // Header: select all, then the resizable column titles.
        Row(
            modifier = Modifier.fillMaxWidth().height(36.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This sits outside the scrolling row and matches the rows' selection column width, so
            // it stays fixed on screen. It is checked only when the table is not empty and every
            // resource is selected. For example, 3 of 3 selected shows it checked, and clicking it
            // then sends the clear event.
            Box(Modifier.width(SelectionColumnWidth), contentAlignment = Alignment.Center) {
                Checkbox(
                    checked = resources.isNotEmpty() && selectedResources.size == resources.size,
                    onCheckedChange = { checked ->
                        onEvent(if (checked) Event.OnSelectAllResources else Event.OnClearResourceSelection)
                    },
                    modifier = Modifier.testTag("select-all"),
                )
            }
            Row(
                modifier = Modifier.horizontalScroll(scrollState),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                StringTableHeaderText("Clave", Modifier.width(keyWidth))
                // Each drag adds its delta to the width, with MinColumnWidth as the floor. For
                // example, 180dp dragged by -120dp gives 60dp, which is raised to 80dp.
                DraggableColumnDivider(
                    onDrag = { keyWidth = (keyWidth + it).coerceAtLeast(MinColumnWidth) },
                    modifier = Modifier.testTag("divider:key"),
                )
                StringTableHeaderText("Descripción", Modifier.width(descriptionWidth))
                DraggableColumnDivider(onDrag = { descriptionWidth = (descriptionWidth + it).coerceAtLeast(MinColumnWidth) })
                // Each locale gets a title cell and a divider in supported order, the same order
                // the rows use for their value cells.
                supportedLocales.forEach { locale ->
                    LocaleHeaderCell(
                        locale = locale,
                        isDefault = locale == defaultLocale,
                        width = localeWidths[locale] ?: DefaultLocaleColumnWidth,
                        onSetDefault = { onEvent(Event.OnUpdateDefaultLocale(locale)) },
                    )
                    // The first drag reads the 220dp default and stores the result. For example,
                    // +30dp gives 250dp, which from then on overrides the default for this locale
                    // only.
                    DraggableColumnDivider(
                        onDrag = {
                            localeWidths[locale] = ((localeWidths[locale] ?: DefaultLocaleColumnWidth) + it).coerceAtLeast(MinColumnWidth)
                        },
                        modifier = Modifier.testTag("divider:${locale.languageCode}"),
                    )
                }
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        // The message appears above the list, which still renders, only with no items.
        if (resources.isEmpty()) {
            Text(
                text = "Todavía no hay cadenas. Añade la primera.",
                color = MaterialTheme.colorScheme.outline,
                fontSize = 13.sp,
                modifier = Modifier.padding(16.dp),
            )
        }

        // Rows call back with a resource id; the events want the resource itself.
        val onSelection: (String, Boolean) -> Unit = { id, selected -> onEvent(Event.OnUpdateResourceSelection(id, selected)) }
        // Lookups search the holder's live list, not the snapshot. An id that no longer exists
        // sends no event.
        val onKey: (String, String) -> Unit = { id, key ->
            holder.stringResources.firstOrNull { it.id == id }?.let { onEvent(Event.OnUpdateStringResourceKey(it, key)) }
        }
        val onDescription: (String, String) -> Unit = { id, description ->
            holder.stringResources.firstOrNull { it.id == id }?.let { onEvent(Event.OnUpdateStringResourceDescription(it, description)) }
        }
        val onValue: (String, ResourceLocale, String) -> Unit = { id, locale, value ->
            holder.stringResources.firstOrNull { it.id == id }?.let { onEvent(Event.OnUpdateStringResourceValue(it, locale, value)) }
        }
        // The weight gives the list the height left under the toolbar and header, so the rows
        // scroll inside that space.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            items(
                count = resources.size,
                key = StringResourceEditorContentItemKey({ it.id }, resources),
                contentType = StringResourceEditorContentItemContentType(StringResourceEditorContentNullItemType, resources),
            ) { index ->
                val resource = resources[index]
                // Widths and the scroll state are passed through, so each row's cells line up with
                // the header above.
                StringResourceRow(
                    resource = resource,
                    supportedLocales = supportedLocales,
                    defaultLocale = defaultLocale,
                    isSelected = resource.id in state.selectedResourceIds,
                    onUpdateResourceSelection = onSelection,
                    onUpdateStringResourceKey = onKey,
                    onUpdateStringResourceDescription = onDescription,
                    onUpdateStringResourceValue = onValue,
                    keyWidth = keyWidth,
                    descriptionWidth = descriptionWidth,
                    localeWidths = localeWidths,
                    scrollState = scrollState,
                )
            }
        }
    }

    // The dialogs are drawn after the main column, and each one shows only while its flag is set.
    if (showAddDialog) {
        // Keys already in use are passed in, so the dialog can reject duplicates. A successful add
        // sends the event and closes the dialog.
        AddStringResourceDialog(
            defaultLocale = defaultLocale,
            takenKeys = resources.map { it.key }.toSet(),
            onAdd = { key, description, value ->
                onEvent(Event.OnAddStringResource(key, description, value))
                showAddDialog = false
            },
            onDismiss = { showAddDialog = false },
        )
    }
    if (showLocalesDialog) {
        // Applying sends the new locale list and closes the dialog. Cancelling closes it without
        // sending anything.
        EditSupportedLocales(
            supportedLocales = supportedLocales,
            defaultLocale = defaultLocale,
            onApply = {
                onEvent(Event.OnUpdateSupportedLocales(it))
                showLocalesDialog = false
            },
            onDismiss = { showLocalesDialog = false },
        )
    }
    if (showDeleteConfirmation) {
        // The count in the text and the list sent on confirm both come from the same selection
        // computed in this composition.
        SimpleConfirmationDialog(
            dialogText = "¿Eliminar ${selectedResources.size} cadena(s)? Se borran sus valores en todos los idiomas.",
            onDiscard = {
                onEvent(Event.OnDeleteStringResources(selectedResources))
                showDeleteConfirmation = false
            },
            onDismiss = { showDeleteConfirmation = false },
            confirmtext = "Eliminar",
            contentColor = MaterialTheme.colorScheme.error,
        )
    }
}

/** A locale column's title: flag, name and code, and for other locales the "set as default" menu. */
@Composable
private fun LocaleHeaderCell(
    locale: ResourceLocale,
    isDefault: Boolean,
    width: Dp,
    onSetDefault: () -> Unit,
) {
    // Each header cell has its own menu flag, so opening one locale's menu does not open the
    // others.
    var menuOpen by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.width(width),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A locale without a flag shows an empty string here.
        Text(locale.flagEmoji ?: "", fontSize = 13.sp)
        StringTableHeaderText(
            text = "${stringResource(locale.displayNameResource)} (${locale.languageCode})",
            modifier = Modifier.weight(1f),
        )
        // The default locale gets a label instead of the menu, so it cannot be set as default a
        // second time.
        if (isDefault) {
            Text(
                text = stringResource(Res.string.default_locale_label),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 10.sp,
            )
        } else {
            Box {
                IconButton(
                    onClick = { menuOpen = true },
                    modifier = Modifier.size(24.dp).testTag("locale-menu:${locale.languageCode}"),
                    content = StringResourceEditorScreenParts.moreOptionsIcon,
                )
                // The menu closes before onSetDefault is called, so it is not left open while the
                // default changes.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    DropdownMenuItem(
                        text = StringResourceEditorScreenParts.setAsDefaultLocaleText,
                        onClick = {
                            menuOpen = false
                            onSetDefault()
                        },
                    )
                }
            }
        }
    }
}

/**
 * Dialog adding one string: key, optional description and optional text in the default locale.
 * Add stays disabled while the key is blank or already taken.
 */
@Composable
private fun AddStringResourceDialog(
    defaultLocale: ResourceLocale,
    takenKeys: Set<String>,
    onAdd: (key: String, description: String, value: String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The fields are remembered inside the dialog, which leaves composition when its flag is
    // cleared, so reopening starts with empty fields.
    var key by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var value by remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    // The check uses the trimmed key, so " title " counts as taken when "title" exists. Add then
    // stays disabled, and it sends the trimmed key while leaving the description and value as
    // typed.
    val keyTaken = key.trim() in takenKeys
    // This runs once, when the dialog enters composition. Any exception thrown while requesting
    // focus is caught and ignored, so the dialog still opens.
    LaunchedEffect(Unit) { runCatching { requestNewResourceFocus(focusRequester) } }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = StringResourceEditorScreenParts.addStringResourceTitle,
        text = {
            Column(
                modifier = Modifier.width(380.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                OutlinedTextField(
                    value = key,
                    onValueChange = { key = it },
                    singleLine = true,
                    isError = keyTaken,
                    placeholder = StringResourceEditorScreenParts.keyPlaceholder,
                    supportingText = if (keyTaken) ({ Text("Esta clave ya existe") }) else null,
                    modifier = Modifier.fillMaxWidth().focusRequester(focusRequester).testTag("new-key"),
                )
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    placeholder = StringResourceEditorScreenParts.descriptionPlaceholder,
                    modifier = Modifier.fillMaxWidth().testTag("new-description"),
                )
                // The placeholder names the default locale, with its flag when one is set.
                OutlinedTextField(
                    value = value,
                    onValueChange = { value = it },
                    placeholder = { Text("${defaultLocale.flagEmoji.orEmpty()} ${stringResource(defaultLocale.displayNameResource)}") },
                    modifier = Modifier.fillMaxWidth().testTag("new-value"),
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onAdd(key.trim(), description, value) },
                enabled = key.isNotBlank() && !keyTaken,
                modifier = Modifier.testTag("confirm-add"),
                content = StringResourceEditorScreenParts.addButtonText,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = StringResourceEditorScreenParts.addDialogCancelButtonText)
        },
    )
}
