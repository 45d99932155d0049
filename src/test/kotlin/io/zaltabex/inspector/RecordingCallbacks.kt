/*
 * Test double for ComposeNodeCallbacks for tests that assert on call order. Each callback appends
 * a text line such as "update 0 Padding(...)" to calls. The trait, modifier and visibility
 * callbacks then apply the change to the node, while the source and actions callbacks only record
 * it.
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

/** Applies each inspector change to the node, as the UI builder does, and records it as a line. */
class RecordingCallbacks : ComposeNodeCallbacks {
    val calls = mutableListOf<String>()

    override fun onTraitUpdated(node: ComposeNode, trait: ComposeTrait) {
        calls += "trait $trait"
        node.trait.value = trait
    }

    override fun onModifierUpdatedAt(node: ComposeNode, index: Int, modifierWrapper: ModifierWrapper) {
        calls += "update $index $modifierWrapper"
        node.modifierList[index] = modifierWrapper
    }

    override fun onModifierRemovedAt(node: ComposeNode, index: Int) {
        // The modifier is read before removeAt so the line names what was removed, for example
        // "remove 2 Width(120.dp)".
        calls += "remove $index ${node.modifierList[index]}"
        node.modifierList.removeAt(index)
    }

    override fun onModifierAdded(node: ComposeNode, modifier: ModifierWrapper) {
        calls += "add $modifier"
        node.modifierList.add(modifier)
    }

    override fun onParamsUpdatedWithLazyListSource(node: ComposeNode, trait: ComposeTrait, lazyListSource: LazyListChildParams?): EventResult {
        // Routing through onTraitUpdated logs this call as a "trait" line. The lazy-list source is
        // neither logged nor applied.
        onTraitUpdated(node, trait)
        return EventResult()
    }

    override fun onVisibilityParamsUpdated(node: ComposeNode, params: VisibilityParams) {
        calls += "visibility $params"
        node.visibilityParams.value = params
    }

    override fun onSetSourceForLazyListChild(node: ComposeNode, lazyListSource: LazyListChildParams) {
        // Only recorded; the node's lazy-list params are not changed.
        calls += "source $lazyListSource"
    }

    override fun onActionsUpdated(node: ComposeNode, actions: List<Action>) {
        // Only recorded; the node's actions list is not changed.
        calls += "actions $actions"
    }
}
