package io.zaltabex.ui.treeview.node

/** A node of a [io.zaltabex.ui.treeview.tree.Tree]: its [content] and its [depth] (0 for a root). */
sealed interface Node<T> {
    val content: T
    val depth: Int
}

/** A node with [children], shown only while [isExpanded]. */
class BranchNode<T>(
    override val content: T,
    override val depth: Int,
    val children: List<Node<T>>,
    var isExpanded: Boolean = false,
) : Node<T>
