/*
 * Describes, as immutable values, each edit that can be requested on a project's data types, their
 * fields and enums. Every variant carries the Project it targets plus only the names, indices or
 * values that one edit needs, so a request fully describes itself and shares no state with others.
 */
package io.zaltabex.domain.datatype.model

import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.model.project.Project

/**
 * Because the interface is sealed, every variant is known at compile time, so a when over a
 * request can be exhaustive without an else branch.
 */
sealed interface DataTypeOperationRequest {
    val project: Project

    /**
     * fields defaults to an empty list, so a data type can be requested with a name alone.
     */
    data class AddDataType(
        override val project: Project,
        val name: String,
        val fields: List<DataField> = emptyList(),
    ) : DataTypeOperationRequest

    /**
     * Index values such as focusedIndex are plain Int with no range check in these classes.
     */
    data class DeleteDataType(
        override val project: Project,
        val focusedIndex: Int,
    ) : DataTypeOperationRequest

    data class AddDataField(
        override val project: Project,
        val focusedIndex: Int,
        val dataField: DataField,
    ) : DataTypeOperationRequest

    data class UpdateDataFieldName(
        override val project: Project,
        val focusedIndex: Int,
        val fieldIndex: Int,
        val name: String,
    ) : DataTypeOperationRequest

    data class UpdateDataFieldType(
        override val project: Project,
        val focusedIndex: Int,
        val fieldIndex: Int,
        val fieldType: FieldType<*>,
    ) : DataTypeOperationRequest

    data class DeleteDataField(
        override val project: Project,
        val focusedIndex: Int,
        val fieldIndex: Int,
    ) : DataTypeOperationRequest

    data class AddEnum(
        override val project: Project,
        val name: String,
    ) : DataTypeOperationRequest

    data class AddEnumValue(
        override val project: Project,
        val focusedIndex: Int,
        val value: String,
    ) : DataTypeOperationRequest

    data class UpdateEnumValue(
        override val project: Project,
        val focusedIndex: Int,
        val index: Int,
        val value: String,
    ) : DataTypeOperationRequest

    data class DeleteEnum(
        override val project: Project,
        val focusedIndex: Int,
    ) : DataTypeOperationRequest

    data class DeleteEnumValue(
        override val project: Project,
        val focusedIndex: Int,
        val valueIndex: Int,
    ) : DataTypeOperationRequest

    /**
     * from and to name two positions, and nothing here requires them to differ.
     */
    data class SwapEnumValues(
        override val project: Project,
        val focusedIndex: Int,
        val from: Int,
        val to: Int,
    ) : DataTypeOperationRequest
}
