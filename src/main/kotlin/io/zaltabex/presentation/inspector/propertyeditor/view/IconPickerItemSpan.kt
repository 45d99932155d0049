/*
 * Turns a span lambda that takes an item into the index-based span function a lazy grid expects,
 * running it with the grid's span scope as receiver.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Creates a span for the lazy grid for the items  */
class IconPickerItemSpan(
    private val span: LazyGridItemSpanScope.(label: Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        it: Int
    ): GridItemSpan = with(scope) {
        return@with span(items[it])
    }
}
