/*
 * Draws one entry of a reorderable tab list. The class captures a tab node, the project, the tab's
 * index, the full tab list and the owning container. Its composable runs as an extension on
 * ReorderableCollectionItemScope, because the drag handle needs that scope, so it must be called
 * from a reorderable item's content. The row shows the tab's label, and when there is more than
 * one tab it adds a drag handle and a delete box that calls removeTab on the container. A thin
 * divider follows each row.
 */
package io.zaltabex.presentation.inspector.tabs.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.DragIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.zaltabex.Res
import io.zaltabex.delete_tab
import io.zaltabex.domain.model.parameter.TabTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.ui.icon.ZaltaBexIcon

import org.jetbrains.compose.resources.stringResource

import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * i should be the tab's position in tabs, because it sets both the fallback label number and the
 * index that removeTab deletes.
 */
@Suppress("FunctionName")
class TabRowReorderableItem(
    private val tab: ComposeNode,
    private val project: Project,
    private val i: Int,
    private val tabs: List<ComposeNode>,
    private val tabContainer: ComposeNode
) {
    /** Tab row: title on the left, drag handle and delete button on the right. */
    @Composable
    fun ReorderableCollectionItemScope.TabRow() {
        // The cast throws ClassCastException if the node's trait is not a TabTrait, so only tab
        // nodes should be passed in.
        val t = tab.trait.value as TabTrait
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The text is resolved through displayText against the project. When it is null, the
            // label falls back to a 1-based number, so i = 0 shows "Tab 1".
            Text(
                text = t.text?.displayText(project) ?: "Tab ${i + 1}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
            )

            // Only show row controls if there's more than one tab
            if (tabs.size > 1) {
                // Drag handle + delete button
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Drag handle
                    ZaltaBexIcon(
                        imageVector = Icons.Outlined.DragIndicator,
                        contentDescription = null,
                        modifier = Modifier
                            .size(16.dp)
                            .draggableHandle(),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )

                    // Delete button on far right
                    val deleteInteraction = remember { MutableInteractionSource() }
                    // The lambda is keyed on tabContainer and i, so it is rebuilt when the row's
                    // index changes. A cached closure would otherwise remove the tab at the old
                    // position. Because the controls only appear when tabs.size > 1, the last
                    // remaining tab cannot be deleted here.
                    val onClick = remember(tabContainer, i) { { tabContainer.removeTab(i) } }

                    // The clip rounds the clickable area, and indication = null turns off the
                    // press ripple.
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clip(RoundedCornerShape(5.dp))
                            .clickable(
                                interactionSource = deleteInteraction,
                                indication = null,
                                onClick = onClick,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The delete icon gets a localized content description, while the drag
                        // handle passes null.
                        ZaltaBexIcon(
                            imageVector = Icons.Outlined.Delete,
                            contentDescription = stringResource(Res.string.delete_tab),
                            modifier = Modifier.size(13.dp),
                            tint = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            }
        }
        // The divider is emitted after the Row rather than inside it, so its placement depends on
        // the layout of the calling scope.
        HorizontalDivider(
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outlineVariant
        )
    }
}
