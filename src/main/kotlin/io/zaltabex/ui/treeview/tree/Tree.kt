package io.zaltabex.ui.treeview.tree

import androidx.compose.runtime.mutableStateListOf
import io.zaltabex.ui.treeview.node.BranchNode
import io.zaltabex.ui.treeview.node.Node

/** A tree of [roots]; [nodes] lists the visible nodes in order (a branch's children follow it while it is expanded). */
class Tree<T>(private val roots: List<Node<T>>) {
    val nodes = mutableStateListOf<Node<T>>().apply { addAll(roots) }

    init {
        rebuild()
    }

    /** Shows [node]'s children under it. */
    fun expandNode(node: BranchNode<T>) {
        if (node.isExpanded) return
        node.isExpanded = true
        rebuild()
    }

    private fun rebuild() {
        val visible = mutableListOf<Node<T>>()
        fun visit(node: Node<T>) {
            visible += node
            if (node is BranchNode && node.isExpanded) node.children.forEach(::visit)
        }
        roots.forEach(::visit)
        nodes.clear()
        nodes.addAll(visible)
    }
}
