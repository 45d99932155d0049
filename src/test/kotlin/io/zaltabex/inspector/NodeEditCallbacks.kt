/*
 * Test double for ComposeNodeCallbacks that writes each change straight into the node's own state:
 * trait, modifierList, lazyListChildParams, visibilityParams and actions. This lets UI tests
 * assert on the node itself. Only visibility and action updates are also kept in lists for
 * assertions; the other callbacks leave no record.
 */
package io.zaltabex.inspector

import io.zaltabex.domain.model.action.Action
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.ComposeTrait
import io.zaltabex.domain.model.parameter.lazylist.LazyListChildParams
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.domain.model.project.appscreen.screen.composenode.VisibilityParams
import io.zaltabex.presentation.view.common.EventResult

/** Applies each inspector change to the node, as the UI builder does, and records the calls. */
class NodeEditCallbacks : ComposeNodeCallbacks {
    val actionUpdates = mutableListOf<List<Action>>()
    val visibilityUpdates = mutableListOf<VisibilityParams>()

    override fun onTraitUpdated(node: ComposeNode, trait: ComposeTrait) {
        node.trait.value = trait
    }

    override fun onModifierUpdatedAt(node: ComposeNode, index: Int, modifierWrapper: ModifierWrapper) {
        node.modifierList[index] = modifierWrapper
    }

    override fun onModifierRemovedAt(node: ComposeNode, index: Int) {
        node.modifierList.removeAt(index)
    }

    override fun onModifierAdded(node: ComposeNode, modifier: ModifierWrapper) {
        node.modifierList.add(modifier)
    }

    override fun onParamsUpdatedWithLazyListSource(
        node: ComposeNode,
        trait: ComposeTrait,
        lazyListSource: LazyListChildParams?,
    ): EventResult {
        node.trait.value = trait
        // A null source leaves the node's existing lazy-list params as they were.
        lazyListSource?.let { node.lazyListChildParams.value = it }
        return EventResult()
    }

    override fun onVisibilityParamsUpdated(node: ComposeNode, params: VisibilityParams) {
        // Every params value is kept in call order, so tests read the latest one with last().
        visibilityUpdates += params
        node.visibilityParams.value = params
    }

    override fun onSetSourceForLazyListChild(node: ComposeNode, lazyListSource: LazyListChildParams) {
        node.lazyListChildParams.value = lazyListSource
    }

    override fun onActionsUpdated(node: ComposeNode, actions: List<Action>) {
        actionUpdates += actions
        // Clear followed by addAll replaces the list, so the node ends up holding exactly the
        // passed actions, in their order.
        node.actions.clear()
        node.actions.addAll(actions)
    }
}
