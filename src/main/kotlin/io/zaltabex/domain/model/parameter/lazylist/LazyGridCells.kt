package io.zaltabex.domain.model.parameter.lazylist

import kotlinx.serialization.Serializable

/** How a lazy grid splits its cross axis: a fixed count of cells, or as many as fit at a minimum size. */
@Serializable
sealed interface LazyGridCells {
    @Serializable
    data class Fixed(val count: Int = 2) : LazyGridCells

    @Serializable
    data class Adaptive(val minSize: Float = 80f) : LazyGridCells
}

/** Where a lazy list child takes its items from: a fixed number of copies, or a node's dynamic items. */
@Serializable
sealed interface LazyListChildParams {
    @Serializable
    data object FixedNumber : LazyListChildParams

    @Serializable
    data class DynamicItemsSource(val composeNodeId: String) : LazyListChildParams
}
