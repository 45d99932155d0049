package io.zaltabex.presentation.datatype.view

import io.zaltabex.domain.model.datatype.DataField

internal class DataTypeDetailIndexedContentType(
    private val items: List<DataField>,
) : Function1<Int, Any?> {
    override fun invoke(
        index: Int,
    ): Any? {
        // No content type; the lookup still checks the index.
        items[index]
        // Null puts every row in one shared content type for reuse.
        return null
    }
}
