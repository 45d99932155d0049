/*
 * Builds a lazy-list key for a position by passing the index and its DataField to the supplied key
 * function.
 */
package io.zaltabex.presentation.datatype.view

import io.zaltabex.domain.model.datatype.DataField

internal class DataTypeDetailIndexedKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<DataField>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
