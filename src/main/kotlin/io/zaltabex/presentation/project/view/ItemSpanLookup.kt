/*
 * Adapts a per-item span function to the grid's index-based span callback, looking the item up by
 * index and passing the scope through unchanged.
 */
package io.zaltabex.presentation.project.view

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanLookup(
    private val span: (LazyGridItemSpanScope, item: Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
