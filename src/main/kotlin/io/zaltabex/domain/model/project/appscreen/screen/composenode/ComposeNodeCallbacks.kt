package io.zaltabex.domain.model.project.appscreen.screen.composenode

import io.zaltabex.domain.model.action.Action
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.ComposeTrait
import io.zaltabex.domain.model.parameter.lazylist.LazyListChildParams
import io.zaltabex.presentation.view.common.EventResult

/** What the inspectors call to change a node; the UI builder's view model applies each change and saves. */
interface ComposeNodeCallbacks {
    fun onTraitUpdated(node: ComposeNode, trait: ComposeTrait)

    fun onModifierUpdatedAt(node: ComposeNode, index: Int, modifierWrapper: ModifierWrapper)

    fun onModifierRemovedAt(node: ComposeNode, index: Int)

    fun onModifierAdded(node: ComposeNode, modifier: ModifierWrapper)

    /** Sets [trait] and where a lazy list child takes its items from; the result lists what could not be applied. */
    fun onParamsUpdatedWithLazyListSource(node: ComposeNode, trait: ComposeTrait, lazyListSource: LazyListChildParams?): EventResult

    fun onVisibilityParamsUpdated(node: ComposeNode, params: VisibilityParams)

    fun onSetSourceForLazyListChild(node: ComposeNode, lazyListSource: LazyListChildParams)

    fun onActionsUpdated(node: ComposeNode, actions: List<Action>)
}
