/*
 * Shows a two-pane editor for a project's environments. The left pane lists the environments, and
 * the right pane edits the name and variables of the one that is selected. Data flows down from
 * the view model's state flow, and every user action goes back up as an Event passed to setEvent.
 * Being selected (shown in the right pane) and being active (marked "default") are tracked by
 * separate ids in the state, so they can point to different environments. Each text field edits a
 * local buffer keyed by the item's id, and it sends an event only when it loses focus and its text
 * differs from the value in the state.
 */
package io.zaltabex.presentation.environments.view.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.environment.Environment
import io.zaltabex.domain.model.project.environment.EnvironmentVariable
import io.zaltabex.presentation.environments.viewmodel.DevEnvironmentsContract.Event
import io.zaltabex.presentation.environments.viewmodel.DevEnvironmentsViewModel

@Composable
fun DevEnvironmentsScreen(
    project: Project,
    KMAuthUser: KMAuthUser,
    modifier: Modifier = Modifier,
) {
    // The initializer lambda runs only when the ViewModel owner has no view model of this type
    // stored yet. On later recompositions the stored instance is returned and the lambda is not
    // called.
    val viewModel: DevEnvironmentsViewModel = viewModel { DevEnvironmentsViewModel(project, KMAuthUser) }
    // Every new state emitted by the view model triggers a recomposition, which rebuilds both
    // panes from that snapshot.
    val state by viewModel.state.collectAsState()

    Row(modifier = modifier.fillMaxSize()) {
        // These four callbacks are remembered with viewModel as the key. EnvironmentList therefore
        // receives the same lambda instances on every recomposition, and they are rebuilt only if
        // the view model instance changes.
        val onSelect = remember(viewModel) { { id: String -> viewModel.setEvent(Event.SelectEnvironment(id)) } }
        val onSetActive = remember(viewModel) { { id: String -> viewModel.setEvent(Event.SetActive(id)) } }
        val onAdd = remember(viewModel) { { viewModel.setEvent(Event.AddEnvironment) } }
        val onDelete = remember(viewModel) { { id: String -> viewModel.setEvent(Event.DeleteEnvironment(id)) } }

        EnvironmentList(
            environments = state.environments,
            selectedId = state.selectedEnvironmentId,
            activeId = state.activeEnvironmentId,
            onSelect = onSelect,
            onSetActive = onSetActive,
            onAdd = onAdd,
            onDelete = onDelete,
            modifier = Modifier.width(220.dp).fillMaxHeight(),
        )

        VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)

        // This is null when no environment has the selected id, for example when the list is empty
        // or the selected id belongs to an environment that no longer exists. In that case the
        // hint pane is shown instead of the editor.
        val selectedEnv = state.environments.firstOrNull { it.id == state.selectedEnvironmentId }
        if (selectedEnv != null) {
            // These lambdas are keyed on the selected Environment as well as the view model, so
            // they are rebuilt whenever the selected environment value changes. Each one therefore
            // sends events with the current selectedEnv.id.
            val onRename = remember(viewModel, selectedEnv) {
                { name: String -> viewModel.setEvent(Event.RenameEnvironment(selectedEnv.id, name)) }
            }
            val onAddVariable = remember(viewModel, selectedEnv) {
                { viewModel.setEvent(Event.AddVariable(selectedEnv.id)) }
            }
            val onUpdateVariable = remember(viewModel, selectedEnv) {
                { variable: EnvironmentVariable ->
                    viewModel.setEvent(Event.UpdateVariable(selectedEnv.id, variable))
                }
            }
            val onDeleteVariable = remember(viewModel, selectedEnv) {
                { name: String -> viewModel.setEvent(Event.DeleteVariable(selectedEnv.id, name)) }
            }
            VariablesPanel(
                environment = selectedEnv,
                isActive = selectedEnv.id == state.activeEnvironmentId,
                onRename = onRename,
                onAddVariable = onAddVariable,
                onUpdateVariable = onUpdateVariable,
                onDeleteVariable = onDeleteVariable,
                modifier = Modifier.weight(1f).fillMaxHeight(),
            )
        } else {
            // The hint takes the same weight as the editor would, so the list pane keeps its 220
            // dp width in both branches.
            Box(
                modifier = Modifier.weight(1f).fillMaxHeight(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = "Selecciona un environment",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
private fun EnvironmentList(
    environments: List<Environment>,
    selectedId: String,
    activeId: String,
    onSelect: (String) -> Unit,
    onSetActive: (String) -> Unit,
    onAdd: () -> Unit,
    onDelete: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.background(MaterialTheme.colorScheme.surface)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Environments",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium,
            )
            IconButton(onClick = onAdd, modifier = Modifier.size(28.dp)) {
                DevEnvironmentsScreenParts.addEnvironmentIcon()
            }
        }

        // Weight 1 lets the list fill the height left below the header row and scroll within it.
        LazyColumn(modifier = Modifier.weight(1f)) {
            // Items are keyed by environment id, so per-item state follows its environment when
            // the list changes. canDelete is false when the list has exactly one entry. For
            // example, with one environment, size 1 > 1 is false and no delete button is shown, so
            // the last environment cannot be removed from this list.
            items(environments, key = { it.id }) { env ->
                EnvironmentItem(
                    environment = env,
                    isSelected = env.id == selectedId,
                    isActive = env.id == activeId,
                    onSelect = { onSelect(env.id) },
                    onSetActive = { onSetActive(env.id) },
                    onDelete = { onDelete(env.id) },
                    canDelete = environments.size > 1,
                )
            }
        }
    }
}

@Composable
private fun VariablesPanel(
    environment: Environment,
    isActive: Boolean,
    onRename: (String) -> Unit,
    onAddVariable: () -> Unit,
    onUpdateVariable: (EnvironmentVariable) -> Unit,
    onDeleteVariable: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.padding(20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The buffer is keyed on the environment id, so switching to another environment
            // resets it to that environment's name. A name change arriving from the state for the
            // same id does not replace the text being edited.
            var nameEdit by remember(environment.id) { mutableStateOf(environment.name) }
            BasicTextField(
                value = nameEdit,
                onValueChange = { nameEdit = it },
                // The rename is committed when the field loses focus.
                modifier = Modifier.widthIn(max = 300.dp).onFocusChanged {
                    // This commits on focus loss only when the text changed. An empty
                    // name is passed through as is.
                    if (!it.isFocused && nameEdit != environment.name) onRename(nameEdit)
                },
                singleLine = true,
                textStyle = MaterialTheme.typography.titleMedium.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                ),
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            )
            Spacer(Modifier.width(8.dp))
            // The badge appears only when the environment shown here is also the active one.
            if (isActive) {
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.15f))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                ) {
                    Text(
                        text = "default",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }

        Spacer(Modifier.height(4.dp))
        // The word is pluralised unless the count is exactly 1. For example, 0 gives "0
        // variables", 1 gives "1 variable" and 3 gives "3 variables".
        Text(
            text = "${environment.variables.size} variable${if (environment.variables.size != 1) "s" else ""}",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
            style = MaterialTheme.typography.labelSmall,
        )

        Spacer(Modifier.height(16.dp))

        // The KEY/VALUE header appears only when there is at least one variable to label.
        if (environment.variables.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 4.dp),
            ) {
                Text(
                    text = "KEY",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = "VALUE",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f),
                    style = MaterialTheme.typography.labelSmall,
                )
                // This fixed width on the right keeps the KEY and VALUE header columns from
                // extending over the space the rows use for their delete buttons.
                Spacer(Modifier.width(36.dp))
            }
            Spacer(Modifier.height(4.dp))
        }

        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The variables are copied into a list for items(), and each row is keyed by variable
            // id. The key keeps each row's remembered key and value buffers tied to the same
            // variable when others are added or removed.
            items(environment.variables.toList(), key = { it.id }) { variable ->
                VariableRow(
                    variable = variable,
                    onUpdate = onUpdateVariable,
                    onDelete = { onDeleteVariable(variable.id) },
                )
            }
        }

        Spacer(Modifier.height(12.dp))
        // The border is drawn with the same 8 dp rounded shape that clips the button, so the
        // outline follows the clipped corners.
        TextButton(
            onClick = onAddVariable,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(8.dp)),
            content = DevEnvironmentsScreenParts.addVariableButtonContent,
        )
    }
}

@Composable
private fun VariableRow(
    variable: EnvironmentVariable,
    onUpdate: (EnvironmentVariable) -> Unit,
    onDelete: () -> Unit,
) {
    // Both buffers are keyed by variable.id, so they survive recompositions while the user types.
    // They are reset only when the row is given a variable with a different id.
    var key by remember(variable.id) { mutableStateOf(variable.key) }
    var value by remember(variable.id) { mutableStateOf(variable.value) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both fields share the same commit logic. Leaving either field sends the current key and
        // value buffers together as one copy of the variable, and only if either differs from the
        // stored one. For example, if key "A" with value "1" is edited to "B", losing focus sends
        // copy(key = "B", value = "1"). Losing focus with no edits sends nothing.
        InlineField(
            value = key,
            placeholder = "KEY",
            onValueChange = { key = it },
            onDone = { if (key != variable.key || value != variable.value) onUpdate(variable.copy(key = key, value = value)) },
            modifier = Modifier.weight(1f),
            isMono = true,
        )
        VerticalDivider(
            modifier = Modifier.height(20.dp).padding(horizontal = 8.dp),
            color = MaterialTheme.colorScheme.outlineVariant,
        )
        InlineField(
            value = value,
            placeholder = "value",
            onValueChange = { value = it },
            onDone = { if (key != variable.key || value != variable.value) onUpdate(variable.copy(key = key, value = value)) },
            modifier = Modifier.weight(1f),
        )
        // The delete callback already carries this variable's id from the list, so the row itself
        // passes nothing.
        IconButton(onClick = onDelete, modifier = Modifier.size(28.dp)) {
            DevEnvironmentsScreenParts.deleteVariableIcon()
        }
    }
}

@Composable
private fun InlineField(
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
    isMono: Boolean = false,
) {
    // Keys use a monospaced font, and the placeholder gets the same family so its text lines up
    // with typed text.
    val fontFamily = if (isMono) FontFamily.Monospace else FontFamily.Default
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.onFocusChanged { if (!it.isFocused) onDone() },
        singleLine = true,
        textStyle = MaterialTheme.typography.bodySmall.copy(
            color = MaterialTheme.colorScheme.onSurface,
            fontFamily = fontFamily,
        ),
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        decorationBox = { innerTextField ->
            Box {
                // The placeholder is drawn in the same Box as the inner text field, so it sits in
                // the spot where typed text will appear. It is shown only while the value is
                // empty.
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        color = MaterialTheme.colorScheme.outline,
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = fontFamily),
                    )
                }
                innerTextField()
            }
        },
    )
}

/**
 * One row of the environment list: the active marker (click to make it active), the name, a
 * "default" badge on the active one, and delete on the selected row when it may be deleted.
 */
@Composable
private fun EnvironmentItem(
    environment: Environment,
    isSelected: Boolean,
    isActive: Boolean,
    onSelect: () -> Unit,
    onSetActive: () -> Unit,
    onDelete: () -> Unit,
    canDelete: Boolean = true,
) {
    // Only the selected row gets the container colour. The others get a transparent background, so
    // the list's surface colour shows through.
    val rowModifier = Modifier.fillMaxWidth().run {
        if (isSelected) background(MaterialTheme.colorScheme.surfaceContainer) else background(Color.Transparent)
    }
    // clickable is applied before padding, so the padded area of the row also selects it. The
    // marker and delete buttons inside are separate clickable elements with their own callbacks.
    Row(
        rowModifier.clickable(onClick = onSelect).padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Active indicator
        IconButton(onClick = onSetActive, modifier = Modifier.size(20.dp)) {
            ActiveEnvironmentIcon(isActive)()
        }

        Spacer(modifier = Modifier.width(6.dp))

        Text(
            text = environment.name,
            style = MaterialTheme.typography.bodySmall,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )

        // The active environment gets a smaller "default" label than the right pane's badge, with
        // its font size set to 9 sp here.
        if (isActive) {
            Text(
                "default",
                style = MaterialTheme.typography.labelSmall,
                fontSize = 9.sp,
                color = MaterialTheme.colorScheme.primary,
            )
        }

        // Delete button (only for the selected one when there are multiple)
        if (isSelected && canDelete) {
            // This uses the canDelete value computed from the list size, so the last remaining
            // environment never shows this button even when it is selected.
            IconButton(onClick = onDelete, modifier = Modifier.size(20.dp)) {
                DevEnvironmentsScreenParts.deleteEnvironmentIcon()
            }
        }
    }
}
