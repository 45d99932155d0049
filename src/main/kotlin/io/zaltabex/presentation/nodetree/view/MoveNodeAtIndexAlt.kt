package io.zaltabex.presentation.nodetree.view

import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import kotlinx.coroutines.CoroutineScope

// Coroutine block that moves the source node under the parent at the given index
internal class MoveNodeAtIndexAlt(
    private val onMoveNode: (ComposeNode, ComposeNode, Int) -> Unit,
    private val source: ComposeNode,
    private val parent: ComposeNode,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Arguments pass by position as source, parent, index, so the callback must expect that order.
     */
    override suspend fun invoke(scope: CoroutineScope) = onMoveNode(source, parent, index)
}
