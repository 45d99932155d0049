/*
 * Compose UI for editing a project's API definitions and trying them out. ApiEditorScreen gets a
 * view model keyed by user and project, takes a pending issue jump once, and draws
 * ApiEditorContent from the view model's state, sending every user action back as an Event. The
 * editor on the right keeps a local draft of the focused definition and hands it on through flush
 * when a field loses focus, before a test call and before a node pick. The response panel flattens
 * the JSON it shows into rows with jsonNodeRows, and a click on a row sends that row's path
 * together with the whole JSON. Small helpers at the end convert between `{{name}}` text and
 * ApiProperty values.
 */
package io.zaltabex.presentation.apieditor.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.domain.apicall.model.ApiResponseUiState
import io.zaltabex.domain.model.apieditor.ApiDefinition
import io.zaltabex.domain.model.apieditor.ApiProperty
import io.zaltabex.domain.model.apieditor.Authorization
import io.zaltabex.domain.model.apieditor.JsonWithJsonPath
import io.zaltabex.domain.model.apieditor.Method
import io.zaltabex.domain.model.apieditor.RequestBody
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.issue.DestinationContext
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.presentation.apieditor.viewmodel.ApiEditorContract.Event
import io.zaltabex.presentation.apieditor.viewmodel.ApiEditorContract.State
import io.zaltabex.presentation.apieditor.viewmodel.ApiEditorViewModel
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.ui.textfield.SmallOutlinedTextField
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * The API editor of [project], for the signed-in user. An issue jump that left
 * [io.zaltabex.domain.model.project.ScreenHolder.pendingDestinationContext] on the project opens
 * that API first.
 */
@Composable
fun ApiEditorScreen(project: Project) {
    val user = LocalKMAuthUser.current
    // The key joins the user id (the text null when nobody is signed in) with the project id, so
    // another user or project gets its own ApiEditorViewModel instead of one already stored under
    // a different key.
    val viewModel = viewModel(key = "api-editor:${user?.id}:${project.id}") { ApiEditorViewModel(user, project) }
    val state by viewModel.state.collectAsState()
    // Runs on first composition and again whenever project changes. Only a pending context of type
    // ApiEditorScreen is taken; it is cleared before the event is sent so it is acted on once, and
    // any other kind of pending context stays on the project.
    LaunchedEffect(project) {
        (project.screenHolder.pendingDestinationContext as? DestinationContext.ApiEditorScreen)?.let {
            project.screenHolder.pendingDestinationContext = null
            viewModel.setEvent(Event.OnSetPendingFocus(it))
        }
    }
    // The view model's setEvent is the one sink for every event raised below.
    ApiEditorContent(state = state, onEvent = viewModel::setEvent)
}

/**
 * The editor drawn from [state]: the API list on the left, the focused definition and its test
 * call on the right. Every change goes to [onEvent].
 */
@Composable
fun ApiEditorContent(state: State, onEvent: (Event) -> Unit) {
    // The project's list is snapshot state, so adding, copying and deleting redraw it.
    val apis = state.editingProject.apiHolder.apiDefinitions
    Row(Modifier.fillMaxSize()) {
        // A fixed 260 dp column holds the list; the editor takes the rest of the width.
        Column(Modifier.width(260.dp).fillMaxHeight()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("APIs", style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { onEvent(Event.OnApiDefinitionCreated) }, modifier = Modifier.testTag("api-add")) {
                    Icon(Icons.Outlined.Add, contentDescription = "Añadir API")
                }
            }
            HorizontalDivider()
            LazyColumn(Modifier.fillMaxSize()) {
                // Iterates a copy of the list. The index is the row's position, and it is what
                // focus, the item test tag and OnFocusedApiDefinitionUpdated use; the key api.id
                // keeps each row's composition tied to its definition when rows are added or
                // removed.
                itemsIndexed(apis.toList(), key = { _, api -> api.id }) { index, api ->
                    ApiListItem(
                        api = api,
                        focused = index == state.focusedApiIndex,
                        modifier = Modifier.testTag("api-item:$index"),
                        onClick = { onEvent(Event.OnFocusedApiDefinitionUpdated(index)) },
                        onCopy = { onEvent(Event.OnApiDefinitionCopied(api)) },
                        onDelete = { onEvent(Event.OnApiDefinitionDeleted(api)) },
                    )
                }
            }
        }
        VerticalDivider()
        Column(Modifier.fillMaxSize()) {
            // The view model's last exception, when it has a message, stands above whichever
            // editor or placeholder follows.
            state.exception?.message?.let {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp).testTag("error"),
                )
            }
            val api = state.apiDefinitionInEdit
            // With no definition in edit, the hint depends on whether the list has any entries.
            if (api == null) {
                Text(
                    if (apis.isEmpty()) "Aún no hay APIs" else "Elige una API",
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                ApiDefinitionEditor(api, state, onEvent)
            }
        }
    }
}

/**
 * One list row. A click anywhere outside its two buttons fires onClick, and focused changes only
 * the background colour.
 */
@Composable
private fun ApiListItem(
    api: ApiDefinition,
    focused: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
    onCopy: () -> Unit,
    onDelete: () -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(if (focused) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The method name, upper-cased, sits in a fixed 52 dp column so that the names after it
        // line up.
        Text(
            api.method.name.uppercase(),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.width(52.dp),
        )
        Text(api.name, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Tooltip("Copiar") {
            IconButton(onClick = onCopy, modifier = Modifier.testTag("api-copy")) {
                Icon(Icons.Outlined.ContentCopy, contentDescription = "Copiar API")
            }
        }
        Tooltip("Eliminar") {
            IconButton(onClick = onDelete, modifier = Modifier.testTag("api-delete")) {
                Icon(Icons.Outlined.Delete, contentDescription = "Eliminar API", tint = MaterialTheme.colorScheme.error)
            }
        }
    }
}

/**
 * The focused definition. Edits go to a draft that is handed to the view model when a field loses
 * focus and before the test call, a node pick or the save, so none of them sees an old draft.
 */
@Composable
private fun ApiDefinitionEditor(api: ApiDefinition, state: State, onEvent: (Event) -> Unit) {
    // The draft starts over when the api changes elsewhere (another definition, a node pick), not
    // when it is the draft handed on: a click that takes the focus from a field keeps its change.
    val handedOn = remember(api.id) { mutableListOf(api) }
    var draft by remember(api.id) { mutableStateOf(api) }
    // Any api that differs from the last one handed on is an outside change: both handedOn and the
    // draft take it, and unsent text is replaced. After flush, handedOn[0] already equals the api
    // that comes back, so the draft is kept. A different api.id skips this check, because both
    // remembers start over.
    if (api != handedOn[0]) {
        handedOn[0] = api
        draft = api
    }
    // Sends the draft only when it differs from api, and first records it in handedOn so the
    // recomposition that brings it back is not taken as an outside change.
    val flush = {
        if (draft != api) {
            handedOn[0] = draft
            onEvent(Event.OnApiDefinitionUpdated(draft))
        }
    }
    // One modifier shared by every text field: whichever field loses focus flushes the whole
    // draft, not just its own value.
    val commitOnBlur = Modifier.onFocusChanged { if (!it.isFocused) flush() }

    Row(Modifier.fillMaxSize()) {
        Column(
            Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState()).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            SmallOutlinedTextField(
                value = draft.name,
                onValueChange = { draft = draft.copy(name = it) },
                modifier = commitOnBlur.fillMaxWidth().testTag("api-name"),
                label = { Text("Nombre") },
                singleLine = true,
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A method pick is sent at once with the whole draft, pending text edits included,
                // without waiting for a field to lose focus.
                MethodPicker(draft.method) {
                    draft = draft.copy(method = it)
                    onEvent(Event.OnApiDefinitionUpdated(draft))
                }
                SmallOutlinedTextField(
                    value = draft.url,
                    onValueChange = { draft = draft.copy(url = it) },
                    modifier = commitOnBlur.weight(1f).testTag("api-url"),
                    label = { Text("URL") },
                    singleLine = true,
                )
            }
            KeyValueSection(
                title = "Cabeceras",
                tag = "header",
                entries = draft.headers,
                onChange = { draft = draft.copy(headers = it) },
                fieldModifier = commitOnBlur,
            )
            KeyValueSection(
                title = "Parámetros de consulta",
                tag = "query",
                entries = draft.queryParameters,
                onChange = { draft = draft.copy(queryParameters = it) },
                fieldModifier = commitOnBlur,
            )
            ParametersSection(
                parameters = draft.parameters,
                onChange = { draft = draft.copy(parameters = it) },
                fieldModifier = commitOnBlur,
            )
            // The body field appears only for POST, PUT and PATCH. Blank text stores
            // RequestBody.None and any other text a JsonBody. Switching to another method hides
            // the field but leaves draft.body as it is.
            if (draft.method == Method.Post || draft.method == Method.Put || draft.method == Method.Patch) {
                SmallOutlinedTextField(
                    value = (draft.body as? RequestBody.JsonBody)?.json.orEmpty(),
                    onValueChange = { draft = draft.copy(body = if (it.isBlank()) RequestBody.None else RequestBody.JsonBody(it)) },
                    modifier = commitOnBlur.fillMaxWidth().heightIn(min = 96.dp).testTag("api-body"),
                    label = { Text("Cuerpo JSON ({{parámetro}} se sustituye)") },
                )
            }
            // Username and password edits each copy auth, the BasicAuth read at this composition,
            // and put it back into the draft's authorization.
            val auth = draft.authorization as Authorization.BasicAuth
            Text("Autenticación básica", style = MaterialTheme.typography.labelLarge)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                SmallOutlinedTextField(
                    value = auth.username,
                    onValueChange = { draft = draft.copy(authorization = auth.copy(username = it)) },
                    modifier = commitOnBlur.weight(1f),
                    label = { Text("Usuario") },
                    singleLine = true,
                )
                SmallOutlinedTextField(
                    value = auth.password,
                    onValueChange = { draft = draft.copy(authorization = auth.copy(password = it)) },
                    modifier = commitOnBlur.weight(1f),
                    label = { Text("Contraseña") },
                    singleLine = true,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // flush runs first, so the update event that carries pending text is sent ahead of
                // OnExecuteApiCall.
                Button(
                    onClick = {
                        flush()
                        onEvent(Event.OnExecuteApiCall)
                    },
                    modifier = Modifier.testTag("api-execute"),
                ) { Text("Probar llamada") }
                // Save sends the draft itself inside the event instead of flushing it, and
                // handedOn is not touched here.
                OutlinedButton(
                    onClick = { onEvent(Event.OnApiDefinitionSaved(draft)) },
                    modifier = Modifier.testTag("api-save"),
                ) { Text("Guardar") }
                // Deletes whichever definition the view model has focused; the draft is not handed
                // on first.
                TextButton(
                    onClick = { onEvent(Event.OnFocusedApiDefinitionDeleted) },
                    modifier = Modifier.testTag("api-delete-focused"),
                ) { Text("Eliminar", color = MaterialTheme.colorScheme.error) }
            }
        }
        VerticalDivider()
        // The example shown is read from the draft, so it follows the focused definition as last
        // received.
        ResponsePanel(
            response = state.apiResponse,
            example = draft.exampleJsonResponse,
            modifier = Modifier.weight(1f).fillMaxHeight(),
            onPick = {
                flush()
                onEvent(Event.OnJsonElementSelected(it))
            },
        )
    }
}

@Composable
private fun MethodPicker(method: Method, onPicked: (Method) -> Unit) {
    // Whether the menu is open, kept for each picker across recompositions.
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open = true }, modifier = Modifier.testTag("api-method")) {
            Text(method.name.uppercase())
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Offers every Method constant in declaration order, shown upper-cased; the test tag
            // uses the constant's own name.
            Method.entries.forEach {
                DropdownMenuItem(
                    text = { Text(it.name.uppercase()) },
                    onClick = {
                        open = false
                        onPicked(it)
                    },
                    modifier = Modifier.testTag("api-method:${it.name}"),
                )
            }
        }
    }
}

/**
 * Header or query entries as name/value rows. A value written `{{name}}` is the parameter `name`;
 * any other value is sent as written.
 */
@Composable
private fun KeyValueSection(
    title: String,
    tag: String,
    entries: List<Pair<String, ApiProperty>>,
    onChange: (List<Pair<String, ApiProperty>>) -> Unit,
    fieldModifier: Modifier,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(title, style = MaterialTheme.typography.labelLarge)
        Spacer(Modifier.weight(1f))
        // Appends a row with an empty name and a default Fixed value. The whole new list goes to
        // onChange, which here replaces the draft's list.
        IconButton(onClick = { onChange(entries + ("" to ApiProperty.Fixed())) }, modifier = Modifier.testTag("$tag-add")) {
            Icon(Icons.Outlined.Add, contentDescription = "Añadir")
        }
    }
    // Rows are addressed by index, so each edit rebuilds the list with replaced.
    entries.forEachIndexed { index, (key, value) ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SmallOutlinedTextField(
                value = key,
                onValueChange = { onChange(entries.replaced(index, it to value)) },
                modifier = fieldModifier.weight(1f).testTag("$tag-key:$index"),
                label = { Text("Nombre") },
                singleLine = true,
            )
            SmallOutlinedTextField(
                value = if (value is ApiProperty.StringParameter) "{{${value.name}}}" else value.asStringValue(),
                onValueChange = { onChange(entries.replaced(index, key to it.asApiProperty())) },
                modifier = fieldModifier.weight(1f).testTag("$tag-value:$index"),
                label = { Text("Valor") },
                singleLine = true,
            )
            // Removes only the row at this index, even when another row has the same name.
            IconButton(onClick = { onChange(entries.filterIndexed { i, _ -> i != index }) }) {
                Icon(Icons.Outlined.Close, contentDescription = "Quitar")
            }
        }
    }
}

/** The parameters the app passes in at each call, with the value the test call sends. */
@Composable
private fun ParametersSection(
    parameters: List<ApiProperty.StringParameter>,
    onChange: (List<ApiProperty.StringParameter>) -> Unit,
    fieldModifier: Modifier,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Parámetros", style = MaterialTheme.typography.labelLarge)
        Spacer(Modifier.weight(1f))
        // A new parameter starts with an empty name; its other fields take StringParameter's
        // defaults.
        IconButton(onClick = { onChange(parameters + ApiProperty.StringParameter(name = "")) }, modifier = Modifier.testTag("param-add")) {
            Icon(Icons.Outlined.Add, contentDescription = "Añadir parámetro")
        }
    }
    parameters.forEachIndexed { index, parameter ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SmallOutlinedTextField(
                value = parameter.name,
                onValueChange = { onChange(parameters.replaced(index, parameter.copy(name = it))) },
                modifier = fieldModifier.weight(1f).testTag("param-name:$index"),
                label = { Text("Nombre") },
                singleLine = true,
            )
            SmallOutlinedTextField(
                value = parameter.defaultValue,
                onValueChange = { onChange(parameters.replaced(index, parameter.copy(defaultValue = it))) },
                modifier = fieldModifier.weight(1f).testTag("param-value:$index"),
                label = { Text("Valor de prueba") },
                singleLine = true,
            )
            IconButton(onClick = { onChange(parameters.filterIndexed { i, _ -> i != index }) }) {
                Icon(Icons.Outlined.Close, contentDescription = "Quitar")
            }
        }
    }
}

/**
 * The test call's state, and its response (or else the saved example response) as a tree. A click
 * on a node picks it: the data types are made from that node when the definition is saved.
 */
@Composable
private fun ResponsePanel(
    response: ApiResponseUiState,
    example: JsonWithJsonPath?,
    modifier: Modifier,
    onPick: (JsonWithJsonPath) -> Unit,
) {
    Column(modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Respuesta", style = MaterialTheme.typography.titleSmall)
        // The JSON shown is the call's data on Success. In every other state, loading and error
        // included, it is the saved example's json, or null when there is none.
        val json: JsonElement? = when (response) {
            is ApiResponseUiState.Success -> response.data
            else -> example?.json
        }
        // The status line shows a spinner while loading and the error's message (or a fallback
        // text) on failure; in any other state it shows nothing.
        when (response) {
            ApiResponseUiState.Loading -> CircularProgressIndicator(Modifier.testTag("api-loading"))
            is ApiResponseUiState.Error -> Text(
                response.throwable?.message ?: "La llamada falló",
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.testTag("api-response-error"),
            )
            else -> Unit
        }
        // With nothing to show, the hint appears only before any call. After a failure only the
        // error text remains.
        if (json == null) {
            if (response == ApiResponseUiState.NotStarted) {
                Text("Prueba la llamada para ver la respuesta", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            // A node is marked only when the saved example is the JSON being shown, and an empty
            // path is shown as $ so that it matches the root row's path. Example: a new successful
            // call that returns different data leaves no node marked until one is picked.
            val picked = example?.takeIf { it.json == json }?.jsonPath?.ifEmpty { "$" }
            Text(
                picked?.let { "Nodo elegido: $it" } ?: "Elige el nodo del que se crean los tipos de datos",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.testTag("api-picked"),
            )
            // The rows are rebuilt only when json changes, not on every recomposition.
            val rows = remember(json) { jsonNodeRows(json) }
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by path and indented 16 dp per depth level. A click sends the
                // row's path with the whole JSON, not just that node.
                itemsIndexed(rows, key = { _, row -> row.path }) { _, row ->
                    Text(
                        row.label,
                        fontFamily = FontFamily.Monospace,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (row.path == picked) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
                            .clickable { onPick(JsonWithJsonPath(jsonPath = row.path, json = json)) }
                            .padding(start = (row.depth * 16).dp, top = 2.dp, bottom = 2.dp)
                            .testTag("json-node:${row.path}"),
                    )
                }
            }
        }
    }
}

/** One line of the response tree: the node at [path], [depth] levels below the root. */
private class JsonNodeRow(val path: String, val depth: Int, val label: String)

/**
 * Flattens the tree depth first, so a container's row comes before all rows of its children.
 * Objects and arrays show their size, and primitives show their JSON text, so strings keep their
 * quotes. Example: {"a":[1,2]} gives "$: { 1 }" at depth 0, "a: [ 2 ]" at depth 1, then "[0]: 1"
 * and "[1]: 2" at depth 2. Child paths are built by JsonWithJsonPath.
 */
private fun jsonNodeRows(element: JsonElement, path: String = "$", key: String = "$", depth: Int = 0): List<JsonNodeRow> =
    buildList {
        when (element) {
            is JsonObject -> {
                add(JsonNodeRow(path, depth, "$key: { ${element.size} }"))
                element.forEach { (k, v) -> addAll(jsonNodeRows(v, JsonWithJsonPath.childPath(path, k), k, depth + 1)) }
            }
            is JsonArray -> {
                add(JsonNodeRow(path, depth, "$key: [ ${element.size} ]"))
                element.forEachIndexed { i, v -> addAll(jsonNodeRows(v, JsonWithJsonPath.indexPath(path, i), "[$i]", depth + 1)) }
            }
            else -> add(JsonNodeRow(path, depth, "$key: $element"))
        }
    }

/**
 * Returns a new list with the item at index swapped in. An index outside the list gives back an
 * equal copy.
 */
private fun <T> List<T>.replaced(index: Int, item: T): List<T> = mapIndexed { i, old -> if (i == index) item else old }

/**
 * Trimmed text that is entirely {{...}}, with at least one character inside, becomes a
 * StringParameter; anything else stays Fixed, with the text untrimmed. Examples: " {{id}} " gives
 * the parameter id, and {{}} stays Fixed. The match is greedy, so {{a}}{{b}} gives the name
 * a}}{{b.
 */
private fun String.asApiProperty(): ApiProperty =
    Regex("""\{\{(.+)}}""").matchEntire(trim())?.let { ApiProperty.StringParameter(name = it.groupValues[1]) }
        ?: ApiProperty.Fixed(this)
