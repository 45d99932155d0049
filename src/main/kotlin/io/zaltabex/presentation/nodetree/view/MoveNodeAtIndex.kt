package io.zaltabex.presentation.nodetree.view

import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import kotlinx.coroutines.CoroutineScope

// Coroutine block that moves the source node under the parent at the given index
internal class MoveNodeAtIndex(
    private val onMoveNode: (source: ComposeNode, target: ComposeNode, index: Int) -> Unit,
    private val source: ComposeNode,
    private val parent: ComposeNode,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused and nothing suspends, so the move runs at once on the caller's
     * dispatcher.
     */
    override suspend fun invoke(scope: CoroutineScope) = onMoveNode(source, parent, index)
}
