/*
 * Builds the inspector side panel, whose two tabs switch between editing the focused node and
 * viewing its generated code. The editing tab stacks section composables, each given the same
 * project, node and callbacks, and lists the node's modifiers with a type-specific inspector for
 * each entry. Every edit goes out through [ComposeNodeCallbacks]; the panel itself holds only UI
 * state: the selected tab, the open menu and the entry keys. [ModifierEntryKeys] gives modifier
 * entries stable Compose keys, and the key on the node id resets all of that state when another
 * node is focused.
 */
package io.zaltabex.presentation.inspector.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.presentation.inspector.action.view.ActionInspector
import io.zaltabex.presentation.inspector.codeviewer.view.CodeInspector
import io.zaltabex.presentation.inspector.dynamicitems.view.DynamicItemsInspector
import io.zaltabex.presentation.inspector.dynamicitems.view.isLazyList
import io.zaltabex.presentation.inspector.modifier.view.AlignHorizontalModifierInspector
import io.zaltabex.presentation.inspector.modifier.view.AlignVerticalModifierInspector
import io.zaltabex.presentation.inspector.modifier.view.ClipModifierInspector
import io.zaltabex.presentation.inspector.modifier.view.FillMaxWidthModifierInspector
import io.zaltabex.presentation.inspector.modifier.view.HeightModifierInspector
import io.zaltabex.presentation.inspector.modifier.view.HorizontalScrollModifierInspector
import io.zaltabex.presentation.inspector.modifier.view.ModifierInspectorContainer
import io.zaltabex.presentation.inspector.modifier.view.PaddingModifierInspector
import io.zaltabex.presentation.inspector.modifier.view.ShadowModifierInspector
import io.zaltabex.presentation.inspector.modifier.view.SizeModifierInspector
import io.zaltabex.presentation.inspector.modifier.view.WrapContentSizeModifierInspector
import io.zaltabex.presentation.inspector.parameter.view.LayoutInspector
import io.zaltabex.presentation.inspector.parameter.view.ParamsInspector
import io.zaltabex.presentation.inspector.visibility.view.VisibilityInspector
import io.zaltabex.ui.icon.ZaltaBexIcon

/** The description of the button that opens the list of modifiers to add. */
const val ADD_MODIFIER_DESCRIPTION = "Añadir modificador"

/**
 * The inspector panel of the UI builder: edits the focused [node] of [project] through [composeNodeCallbacks]
 * (tab "Inspector": layout, parameters, modifiers, visibility, actions, dynamic items), or shows its
 * generated code (tab "Código").
 */
@Composable
fun InspectorPanel(
    project: Project,
    node: ComposeNode?,
    composeNodeCallbacks: ComposeNodeCallbacks,
    modifier: Modifier = Modifier,
) {
    // Index 0 is the editor and 1 is the code view; the index is remembered outside the node key,
    // so the chosen tab survives a change of focused node.
    var selectedTab by remember { mutableIntStateOf(0) }
    Column(modifier = modifier.fillMaxSize()) {
        PrimaryTabRow(selectedTabIndex = selectedTab) {
            Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("Inspector") })
            Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("Código") })
        }
        // Any index other than 0 shows the code view, which also receives a null node when nothing
        // is focused.
        when (selectedTab) {
            0 -> if (node == null) {
                Text(
                    "Selecciona un nodo para editarlo.",
                    modifier = Modifier.padding(12.dp),
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // Keyed on the node, so the sections' remembered state starts over for another node.
                key(node.id) {
                    InspectorContent(project, node, composeNodeCallbacks)
                }
            }

            else -> CodeInspector(project = project, node = node, modifier = Modifier.fillMaxSize())
        }
    }
}

@Composable
private fun InspectorContent(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    // The trait decides the header icon and whether the actions section appears.
    val trait = node.trait.value
    // The whole column of sections scrolls as one, so each section takes its full height instead
    // of sharing the panel's height.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            ZaltaBexIcon(icon = trait.icon(), contentDescription = null, modifier = Modifier.size(16.dp))
            Text(
                node.displayName,
                modifier = Modifier.padding(start = 8.dp),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // Sections render in this fixed order: layout, parameters, modifiers and visibility, then
        // the conditional ones below.
        LayoutInspector(project, node, composeNodeCallbacks)
        ParamsInspector(project, node, composeNodeCallbacks)
        ModifierListInspector(node, composeNodeCallbacks)
        VisibilityInspector(project, node, composeNodeCallbacks)
        if (trait.actionsAllowed()) {
            ActionInspector(project, node, composeNodeCallbacks)
        }
        // Dynamic items are offered for a lazy list and for each direct child of one.
        if (isLazyList(node) || isLazyList(node.parentNode)) {
            DynamicItemsInspector(project, node, composeNodeCallbacks)
        }
    }
}

/** The node's modifiers in order, each with its inspector, and a button to add one. */
@Composable
private fun ModifierListInspector(
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    // Tracks whether the add-modifier menu is open; the Box below anchors the menu to its button.
    var addMenuOpened by remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth()) {
        InspectorSectionBar("MODIFICADORES") {
            Box {
                IconButton(onClick = { addMenuOpened = true }, modifier = Modifier.size(24.dp)) {
                    ZaltaBexIcon(
                        icon = Icons.Outlined.Add,
                        contentDescription = ADD_MODIFIER_DESCRIPTION,
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.surface,
                    )
                }
                // Every ModifierWrapper value is offered, with no filtering against the modifiers
                // the node already has.
                DropdownMenu(expanded = addMenuOpened, onDismissRequest = { addMenuOpened = false }) {
                    // Choosing an item closes the menu first and then asks the callbacks to add
                    // the wrapper; the list below changes only when the node's modifierList does.
                    ModifierWrapper.values().forEach { wrapper ->
                        DropdownMenuItem(
                            text = { Text(wrapper.displayName()) },
                            onClick = {
                                addMenuOpened = false
                                composeNodeCallbacks.onModifierAdded(node, wrapper)
                            },
                        )
                    }
                }
            }
        }
        // The keys object lives as long as this composition, which the key on the node id restarts
        // for each node, so it only ever compares lists belonging to one node.
        val entryKeys = remember { ModifierEntryKeys() }.of(node.modifierList.toList())
        node.modifierList.toList().forEachIndexed { index, wrapper ->
            // Each entry has a key of its own, so it keeps its expanded state and typed text across its
            // own edits and when others are removed.
            key(entryKeys[index]) {
                // The position is passed along so that updates and deletes address this entry by
                // its index in modifierList.
                ModifierInspector(node, wrapper, index, composeNodeCallbacks)
            }
            // A divider follows every entry, the last one included.
            HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}

/**
 * Keys for the modifier entries: an entry keeps its key when it is edited (each edit makes a new
 * wrapper) and takes it along when it is removed; a new entry gets a new key.
 */
private class ModifierEntryKeys {
    /**
     * Holds the list seen on the last call; after each call its indices line up with [keys].
     */
    private var entries = emptyList<ModifierWrapper>()
    private val keys = mutableListOf<Int>()
    /**
     * Holds the next unused key; it only grows, so a removed key is never handed out again.
     */
    private var next = 0

    /**
     * Works on counts: a shorter list drops keys, a longer one appends fresh keys at the end, and
     * a list of the same length keeps every key, which is how an edited wrapper keeps its key. New
     * keys always go last, matching a modifier appended at the end of the list.
     */
    fun of(current: List<ModifierWrapper>): List<Int> {
        val left = entries.toMutableList()
        // Each pass removes one entry, so when several are dropped at once, they are matched one
        // at a time against the same current list.
        while (keys.size > current.size) {
            // The first entry that no longer stands at its place is the one removed.
            val removed = left.indices.firstOrNull { it >= current.size || left[it] != current[it] } ?: left.lastIndex
            left.removeAt(removed)
            keys.removeAt(removed)
        }
        // Only a grown list reaches this; for example, keys [0,2] with next at 3 and a third entry
        // appended give [0,2,3].
        while (keys.size < current.size) keys.add(next++)
        entries = current
        // A copy is returned, so later calls don't change a list the caller still holds.
        return keys.toList()
    }
}

/**
 * Picks the inspector for the wrapper's type; each one receives the same node, index, callbacks
 * and visibility toggle.
 */
@Composable
private fun ModifierInspector(
    node: ComposeNode,
    wrapper: ModifierWrapper,
    index: Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    // Hiding keeps the modifier in the list; the update saves it like any other change.
    val onVisibilityToggleClicked = {
        wrapper.visible.value = !wrapper.visible.value
        composeNodeCallbacks.onModifierUpdatedAt(node, index, wrapper)
    }
    when (wrapper) {
        is ModifierWrapper.Padding -> PaddingModifierInspector(node, wrapper, index, composeNodeCallbacks, onVisibilityToggleClicked)
        is ModifierWrapper.FillMaxWidth -> FillMaxWidthModifierInspector(node, wrapper, index, composeNodeCallbacks, onVisibilityToggleClicked)
        is ModifierWrapper.Height -> HeightModifierInspector(node, wrapper, index, composeNodeCallbacks, onVisibilityToggleClicked)
        is ModifierWrapper.Size -> SizeModifierInspector(node, wrapper, index, composeNodeCallbacks, onVisibilityToggleClicked)
        is ModifierWrapper.WrapContentSize -> WrapContentSizeModifierInspector(node, wrapper, index, composeNodeCallbacks, onVisibilityToggleClicked)
        is ModifierWrapper.AlignHorizontal -> AlignHorizontalModifierInspector(node, wrapper, index, composeNodeCallbacks, onVisibilityToggleClicked)
        is ModifierWrapper.AlignVertical -> AlignVerticalModifierInspector(node, wrapper, index, composeNodeCallbacks, onVisibilityToggleClicked)
        is ModifierWrapper.Clip -> ClipModifierInspector(node, wrapper, index, composeNodeCallbacks, onVisibilityToggleClicked)
        is ModifierWrapper.Shadow -> ShadowModifierInspector(node, wrapper, index, composeNodeCallbacks, onVisibilityToggleClicked)
        is ModifierWrapper.HorizontalScroll -> HorizontalScrollModifierInspector(node, wrapper, index, composeNodeCallbacks, onVisibilityToggleClicked)
        // No inspector of their own: the header (show/hide, delete) only.
        else -> ModifierInspectorContainer(node, wrapper, index, composeNodeCallbacks, onVisibilityToggleClicked) {
            Text(
                "Sin opciones.",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** The dark bar that heads an inspector section (as the visibility section's), with [trailing] at its end. */
@Composable
internal fun InspectorSectionBar(
    title: String,
    verticalPadding: androidx.compose.ui.unit.Dp = 2.dp,
    trailing: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
) {
    // The colors are inverted against the page, with surface text on an onSurface background, like
    // a selected chip.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.onSurface)
            .padding(horizontal = 12.dp, vertical = verticalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.surface,
            fontSize = 9.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.7.sp,
        )
        // The weighted spacer takes the free width, pushing [trailing] to the right end of the
        // bar.
        Spacer(Modifier.weight(1f))
        trailing()
    }
}
