/*
 * Wraps one row of the edit-tabs list in a reorderable item keyed by the tab node, and builds the
 * [TabRowReorderableItem] that draws it.
 */
package io.zaltabex.presentation.inspector.tabs.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * One draggable row of the edit-tabs popup: the tab at [index] of [tabContainer]'s children, drawn
 * by [TabRowReorderableItem] (title, drag handle, delete).
 */
@Composable
fun LazyItemScope.EditTabRowItem(
    tab: ComposeNode,
    index: Int,
    reorderableLazyListState: ReorderableLazyListState,
    project: Project,
    tabs: List<ComposeNode>,
    tabContainer: ComposeNode?,
) {
    // The key is the tab node itself, so the reorder state follows the node rather than its
    // position while it is dragged.
    ReorderableItem(reorderableLazyListState, key = tab) {
        // Without a container, the reorderable item stays in the list but draws nothing.
        if (tabContainer != null) {
            // The row object is rebuilt only when the tab, its index, the tab count or the
            // container changes; other recompositions reuse it.
            val item = remember(tab, index, tabs.size, tabContainer) {
                TabRowReorderableItem(tab, project, index, tabs, tabContainer)
            }
            Column {
                with(item) { TabRow() }
            }
        }
    }
}
