/*
 * Renders the inspector section for a node whose children are tabs: a header, add and edit
 * buttons, one labelled row per child, and a popup editor. Each child's trait is cast to TabTrait
 * to read its label text. Add, remove and move calls all go to the inspected node itself, so the
 * indices passed are positions in node.children. A remembered boolean opens the popup: the edit
 * button sets it and the popup's dismiss callback clears it. Inside the popup, dragging a row
 * passes the from and to indices to moveTab.
 */
package io.zaltabex.presentation.inspector.tabs.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.Res
import io.zaltabex.add_tab
import io.zaltabex.delete_tab
import io.zaltabex.edit
import io.zaltabex.domain.model.parameter.TabTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.presentation.inspector.parameter.view.SectionHeader
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.ui.icon.ZaltaBexIcon
import io.zaltabex.ui.popup.PositionCustomizablePopup
import org.jetbrains.compose.resources.stringResource
import sh.calvin.reorderable.rememberReorderableLazyListState

@Composable
fun TabRowInspector(project: Project, node: ComposeNode) {
    // Kept across recompositions by remember; the edit button sets it to true and the popup's
    // onCloseDialog sets it back to false, and the check near the end of this function reads it to
    // decide whether the popup is composed.
    var openEditTabRowDialog by remember { mutableStateOf(false) }
    // The tabs are this node's children, and add, remove and move act on this same node, so the
    // listed indices are the ones changed.
    val tabs = node.children
    // Holds the same node as a nullable reference; since it is assigned node, the safe calls below
    // always reach node.
    val tabContainer: ComposeNode? = node
    SectionHeader("TABS")

    // Add-tab + edit buttons
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Resolved once and used both as the tooltip text and as the icon's content description,
        // so the two stay the same.
        val addTooltip = stringResource(Res.string.add_tab)
        Tooltip(
            text = addTooltip
        ) {
            // The click has indication set to null, so no ripple is drawn; a tap only calls addTab
            // on the inspected node.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .border(
                        width = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { tabContainer?.addTab() }
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Small 14 dp icon centred in the 24 dp bordered box, tinted with onSurfaceVariant
                // to match the row labels.
                ZaltaBexIcon(
                    imageVector = Icons.Outlined.Add,
                    contentDescription = addTooltip,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        // Same resolved-once pattern as the add button: one string serves as both tooltip and
        // content description.
        val editTooltip = stringResource(Res.string.edit)
        Tooltip(
            text = editTooltip
        ) {
            // Tapping only flips the dialog flag; no tab data changes until the popup is used.
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .border(
                        width = 0.5.dp,
                        color = MaterialTheme.colorScheme.outlineVariant,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { openEditTabRowDialog = true }
                    ),
                contentAlignment = Alignment.Center
            ) {
                ZaltaBexIcon(
                    imageVector = Icons.Outlined.Edit,
                    contentDescription = editTooltip,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }

    // Tab list rows
    tabs.forEachIndexed { index, tab ->
        val tabTrait = (tab.trait.value as TabTrait)
        // The last row gets no divider, so dividers appear only between rows; with three tabs,
        // indices 0 and 1 draw one and index 2 does not.
        val isLast = index == tabs.lastIndex
        // SpaceBetween pushes the label to the start and the delete button, when present, to the
        // end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Label: prop text if present, else "Tab N"
            val text = (tabTrait.text?.displayText(project)) ?: "Tab ${index + 1}"
            // Example: a third child whose TabTrait text is null has index 2, so it shows "Tab 3".
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp
            )

            // Delete button - only shown when there are 2+ tabs
            if (tabs.size > 1) {
                // The size check is the same for every row, so either all rows show a delete
                // button or none does; with a single tab its row has none, so this list cannot be
                // emptied here. The click lambda is remembered per container and index, so it is
                // rebuilt when a row's index changes.
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = remember(tabContainer, index) { { tabContainer?.removeTab(index) } }
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // Tinted with the theme's error colour to set the delete action apart from the
                    // neutral icons.
                    ZaltaBexIcon(
                        imageVector = Icons.Outlined.Delete,
                        contentDescription = stringResource(Res.string.delete_tab),
                        modifier = Modifier.size(13.dp),
                        tint = MaterialTheme.colorScheme.error
                    )
                }
            }
        }

        if (!isLast) {
            // Half a dp thick, matching the border width on the header buttons.
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant,
                thickness = 0.5.dp
            )
        }
    }

    // The popup exists in composition only while the flag is true; dismissing it clears the flag
    // and removes it.
    if (openEditTabRowDialog) {
        EditTabRowDialog(
            project = project,
            node = node,
            onCloseDialog = { openEditTabRowDialog = false }
        )
    }
}

/**
 * Shows the tabs in a fixed-size popup with an add button and a drag-to-reorder list, reading and
 * changing the same node's children as the inspector section.
 */
@Composable
private fun EditTabRowDialog(
    project: Project,
    node: ComposeNode,
    onCloseDialog: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Dismissal is forwarded to onCloseDialog, which clears the caller's flag.
    PositionCustomizablePopup(
        onDismissRequest = onCloseDialog
    ) {
        // The caller's modifier is applied only here, before the fixed 420 by 460 dp size.
        Surface(
            modifier = modifier.size(420.dp, 460.dp),
            color = MaterialTheme.colorScheme.surfaceContainer
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Reads the node's children again, so the popup lists the same tabs, in the same
                // order, as the inspector rows.
                val tabs = node.children
                val tabContainer: ComposeNode? = node

                // Header with title + add button
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.onSurface)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // The header swaps the usual colours: the row's background uses onSurface and
                    // the text uses surface.
                    Text(
                        text = "TABS",
                        color = MaterialTheme.colorScheme.surface,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 0.7.sp
                    )
                    // The click lambda is remembered keyed on tabContainer, so it is only rebuilt
                    // if the node reference changes.
                    Box(
                        modifier = Modifier
                            .size(24.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .border(
                                width = 0.5.dp,
                                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.3f),
                                shape = RoundedCornerShape(6.dp)
                            )
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = remember(tabContainer) { { tabContainer?.addTab() } }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Tinted with surface to stay visible on the onSurface header background.
                        ZaltaBexIcon(
                            imageVector = Icons.Outlined.Add,
                            contentDescription = stringResource(Res.string.add_tab),
                            modifier = Modifier.size(14.dp),
                            tint = MaterialTheme.colorScheme.surface
                        )
                    }
                }

                // One list state is shared by the LazyColumn and the reorder state, so drag
                // positions are measured against the same items that are drawn.
                val lazyListState = rememberLazyListState()
                // onMove receives item infos, and only their indices reach moveTab; for example,
                // dragging the first row below the second calls moveTab(0, 1).
                val reorderableLazyListState = rememberReorderableLazyListState(
                    lazyListState = lazyListState,
                    onMove = { from, to -> tabContainer?.moveTab(from.index, to.index) }
                )
                // The LazyColumn uses the shared state, which ties its scroll and layout to the
                // reorder handling.
                LazyColumn(state = lazyListState) {
                    // Each item is keyed by the child node itself rather than its position, so an
                    // item keeps its identity as it changes place during a drag. Each row gets the
                    // tab, its index, the shared reorder state, the full list and the container.
                    itemsIndexed(
                        items = tabs,
                        key = { _, tab -> tab }
                    ) { index, tab ->
                        EditTabRowItem(
                            tab = tab,
                            index = index,
                            reorderableLazyListState = reorderableLazyListState,
                            project = project,
                            tabs = tabs,
                            tabContainer = tabContainer,
                        )
                    }
                }
            }
        }
    }
}
