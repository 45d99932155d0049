package io.zaltabex.presentation.nodetree.view

import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import kotlinx.coroutines.CoroutineScope

// Coroutine block that moves the source node to the first position of the target
internal class MoveNodeToStart(
    private val onMoveNode: (ComposeNode, ComposeNode, Int) -> Unit,
    private val source: ComposeNode,
    private val target: ComposeNode,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Index 0 always places the source first under target, whatever the target already holds.
     */
    override suspend fun invoke(scope: CoroutineScope) = onMoveNode(source, target, 0)
}
