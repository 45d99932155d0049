/*
 * Forwards each call's index and new FieldType unchanged to the wrapped callback.
 * DataTypeDetailItem remembers one instance of it per callback.
 */
package io.zaltabex.presentation.datatype.view

import io.zaltabex.domain.model.datatype.FieldType

internal class FieldDefaultValueUpdatedHandler(
    private val onDataFieldDefaultValueUpdated: (Int, FieldType<*>) -> Unit,
) : Function2<Int, FieldType<*>, Unit> {
    override fun invoke(
        index: Int,
        newFieldType: FieldType<*>,
    ) {
        this.onDataFieldDefaultValueUpdated(index, newFieldType)
    }
}
