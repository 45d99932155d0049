/*
 * Expands every depth-zero branch node of a state tree once, using a shared MutableState flag so
 * repeated calls leave the tree alone.
 */
package io.zaltabex.presentation.inspector.action.view

import androidx.compose.runtime.MutableState

import io.zaltabex.ui.treeview.node.BranchNode
import io.zaltabex.ui.treeview.tree.Tree

private fun expandRootNodes(
    tree: Tree<StateTreeData>,
    treeInitiallyExpanded: MutableState<Boolean>
) {
    if (!treeInitiallyExpanded.value) {
        tree.nodes
            .filter { it.depth == 0 }
            .forEach { rootNode ->
                if (rootNode is BranchNode) {
                    tree.expandNode(rootNode)
                }
            }
        // Set only after expanding, so every later call skips the whole step.
        treeInitiallyExpanded.value = true
    }
}
