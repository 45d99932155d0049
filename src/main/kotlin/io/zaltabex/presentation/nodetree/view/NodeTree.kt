/*
 * Draws a project's node tree as nested, indented rows, recursing from the root through each
 * node's children. A map of collapsed node ids and one coroutine scope are created once at the top
 * and passed down to every row. Only rows whose node is in focusedNodeIds show move buttons, and
 * which buttons appear depends on the node's place among its siblings and ancestors. Each button
 * launches a block, built from onMoveNode and the chosen target and index, in the shared scope.
 */
package io.zaltabex.presentation.nodetree.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Login
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.VerticalAlignTop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.ui.utils.TreeExpander
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The UI tree of the open screen under [root]: a click focuses a node ([onNodeClicked]). The
 * focused node's row offers moves: up, down, to the start, into the container above it, and out
 * of its container; each goes to [onMoveNode] (source, target container, index after taking the
 * source out).
 */
@Composable
fun NodeTree(
    root: ComposeNode,
    focusedNodeIds: List<String>,
    onNodeClicked: (ComposeNode) -> Unit,
    onMoveNode: (source: ComposeNode, target: ComposeNode, index: Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed by node id; a missing entry means expanded. The map outlives the rows, so a subtree
    // keeps its state while hidden.
    val collapsed = remember { mutableStateMapOf<String, Boolean>() }
    // The move blocks launch here, so they are cancelled when the tree leaves the composition.
    val scope = rememberCoroutineScope()
    // A plain scrolling Column rather than a lazy list: every row of an expanded branch is
    // composed, on screen or not.
    Column(modifier.verticalScroll(rememberScrollState()).padding(vertical = 4.dp)) {
        Text("Árbol de nodos", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(8.dp))
        // The root starts at depth 0, so it gets no indent.
        NodeTreeRow(root, 0, focusedNodeIds, collapsed, onNodeClicked, onMoveNode, scope)
    }
}

@Composable
private fun NodeTreeRow(
    node: ComposeNode,
    depth: Int,
    focusedNodeIds: List<String>,
    collapsed: MutableMap<String, Boolean>,
    onNodeClicked: (ComposeNode) -> Unit,
    onMoveNode: (ComposeNode, ComposeNode, Int) -> Unit,
    scope: CoroutineScope,
) {
    // Several ids can be focused at once; each focused row gets its own buttons.
    val focused = node.id in focusedNodeIds
    // Only an explicit true collapses, matching the map's missing-means-expanded rule.
    val isCollapsed = collapsed[node.id] == true
    // clickable comes before the start padding, so the indent area also selects the node. Indent
    // is 12 dp per level: depth 3 gives 36 dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (focused) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
            .clickable { onNodeClicked(node) }
            .padding(start = (depth * 12).dp)
            .testTag("NodeTree/${node.id}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only nodes with children get an expander; leaves get a 24 dp spacer in its place.
        if (node.children.isNotEmpty()) {
            // The first click on an expanded node stores true; later clicks flip the stored value.
            TreeExpander(expanded = !isCollapsed, onClick = { collapsed[node.id] = !isCollapsed })
        } else {
            Spacer(Modifier.width(24.dp))
        }
        Icon(node.trait.value.icon(), contentDescription = null, modifier = Modifier.size(16.dp))
        // weight(1f) lets the name take the free width and pushes the move buttons to the row's
        // end.
        Text(
            node.displayName,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.weight(1f).padding(horizontal = 4.dp),
            maxLines = 1,
        )
        // The root has no parentNode, so it never shows move buttons, even when focused.
        val parent = node.parentNode
        if (focused && parent != null) {
            val index = parent.children.indexOf(node)
            // For the first child, getOrNull(-1) gives null, so there is no move-into button.
            val above = parent.children.getOrNull(index - 1)
            val grandParent = parent.parentNode
            // Up and to-start need a sibling before the node; at index 2, up targets index 1.
            if (index > 0) {
                MoveButton(Icons.Outlined.ArrowUpward, "Subir", "NodeTree/MoveUp") {
                    scope.launch(block = MoveNodeAtIndex(onMoveNode, node, parent, index - 1))
                }
                MoveButton(Icons.Outlined.VerticalAlignTop, "Mover al principio", "NodeTree/MoveToStart") {
                    scope.launch(block = MoveNodeToStart(onMoveNode, node, parent))
                }
            }
            // Down needs a sibling after it: with 4 children, index 3 gets no down button.
            if (index < parent.children.size - 1) {
                MoveButton(Icons.Outlined.ArrowDownward, "Bajar", "NodeTree/MoveDown") {
                    scope.launch(block = MoveNodeAtIndex(onMoveNode, node, parent, index + 1))
                }
            }
            // The target is the sibling just above, and only when its trait is a container; the
            // index is its current child count, the end of its list.
            if (above != null && above.trait.value.isContainer()) {
                MoveButton(Icons.AutoMirrored.Outlined.Login, "Mover dentro de ${above.displayName}", "NodeTree/MoveInto") {
                    scope.launch(block = MoveNodeAtIndexAlt(onMoveNode, node, above, above.children.size))
                }
            }
            // Moving out needs a grandparent. The index is one past the parent's place: a parent
            // at index 2 sends the node to index 3, right after it.
            if (grandParent != null) {
                MoveButton(Icons.AutoMirrored.Outlined.Logout, "Sacar de ${parent.displayName}", "NodeTree/MoveOut") {
                    scope.launch(block = MoveNodeAtIndex(onMoveNode, node, grandParent, grandParent.children.indexOf(parent) + 1))
                }
            }
        }
    }
    // Children of a collapsed node are not composed at all, so their rows and buttons vanish
    // together.
    if (!isCollapsed) {
        node.children.forEach { child ->
            NodeTreeRow(child, depth + 1, focusedNodeIds, collapsed, onNodeClicked, onMoveNode, scope)
        }
    }
}

/**
 * The same text serves as tooltip and as the icon's content description; the tag lets tests find
 * each kind of button.
 */
@Composable
private fun MoveButton(icon: ImageVector, text: String, tag: String, onClick: () -> Unit) {
    Tooltip(text) {
        IconButton(onClick = onClick, modifier = Modifier.size(24.dp).testTag(tag)) {
            Icon(icon, contentDescription = text, modifier = Modifier.size(16.dp))
        }
    }
}
