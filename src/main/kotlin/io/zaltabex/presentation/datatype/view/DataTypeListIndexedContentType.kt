package io.zaltabex.presentation.datatype.view

import io.zaltabex.domain.model.datatype.DataType

internal class DataTypeListIndexedContentType(
    private val items: List<DataType>,
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int,
    ): Any? {
        // No content type; the lookup still checks the index.
        items[index]
        // Null gives every data type row the same content type.
        return null
    }
}
