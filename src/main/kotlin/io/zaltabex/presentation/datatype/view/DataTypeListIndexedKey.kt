/*
 * Produces a lazy-list key for a position by handing the index and the DataType there to the
 * supplied key function.
 */
package io.zaltabex.presentation.datatype.view

import io.zaltabex.domain.model.datatype.DataType

internal class DataTypeListIndexedKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<DataType>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
