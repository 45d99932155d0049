/*
 * Applies one data type editor request to the project carried in that request. Each request kind
 * has its own branch. Some branches call DataTypeEditorOperator with ids resolved from the
 * request's indexes. Others edit a data type's field list or a custom enum's value list in place.
 * Indexes such as focusedIndex, fieldIndex and valueIndex are read straight from the request, so
 * they must be valid positions in the project's current lists.
 */
package io.zaltabex.domain.datatype.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.datatype.model.DataTypeOperationRequest
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.project.custom_enum.CustomEnum
import io.zaltabex.domain.util.generateUniqueName

/**
 * The operator can be injected, and a fresh DataTypeEditorOperator is used when none is passed.
 */
open class DataTypeOperationUseCase(
    private val operator: DataTypeEditorOperator = DataTypeEditorOperator()
) : UseCaseIn<DataTypeOperationRequest>() {
    /**
     * The branch is chosen by the request's subtype. The project object in the request is changed
     * in place, and nothing is returned.
     */
    override val block: suspend (DataTypeOperationRequest) -> Unit =
        { request: DataTypeOperationRequest ->
            when (request) {
                is DataTypeOperationRequest.AddDataType -> {
                    // The fields are copied into a mutable list, because later branches replace
                    // and remove entries by index.
                    operator.addDataType(
                        project = request.project,
                        dataType = DataType(
                            className = request.name, fields = request.fields.toMutableList()
                        )
                    )
                }
                is DataTypeOperationRequest.DeleteDataType -> {
                    val targetType =
                        request.project.dataTypeHolder.dataTypes[request.focusedIndex]
                    // A type with no API id is deleted alone. Otherwise every type with that id
                    // goes. For example, with A and B both having apiId 7, focusing A deletes A
                    // and B.
                    val dataId = targetType.apiId
                    if (dataId == null) {
                        operator.deleteDataType(
                            project = request.project,
                            dataTypeId = targetType.id
                        )
                    } else {
                        // Every data type sharing the same API id is removed together
                        request.project.dataTypeHolder.dataTypes
                            .filter { it.apiId == dataId }
                            .map { it.id }
                            .forEach {
                                operator.deleteDataType(
                                    project = request.project,
                                    dataTypeId = it
                                )
                            }
                    }
                }
                is DataTypeOperationRequest.AddDataField -> {
                    val dataType =
                        request.project.dataTypeHolder.dataTypes[request.focusedIndex]
                    operator.addDataField(request.project, dataType.id, request.dataField)
                }
                is DataTypeOperationRequest.UpdateDataFieldName -> {
                    val dataType =
                        request.project.dataTypeHolder.dataTypes[request.focusedIndex]
                    val field = dataType.fields[request.fieldIndex]
                    // Keeping an identical name skips the call. The field's own name is in exists,
                    // so passing it through could treat it as taken.
                    val name = if (field.variableName == request.name) request.name else {
                        generateUniqueName(
                            base = request.name,
                            exists = dataType.fields.map { it.variableName }.toSet()
                        )
                    }
                    // The field is replaced with a copy, so its id and type are kept and only the
                    // name changes.
                    dataType.fields[request.fieldIndex] = field.copy(
                        variableName = name
                    )
                }
                is DataTypeOperationRequest.UpdateDataFieldType -> {
                    val dataType =
                        request.project.dataTypeHolder.dataTypes[request.focusedIndex]
                    // Only fieldType changes; the field's id and name stay the same.
                    dataType.fields[request.fieldIndex] =
                        dataType.fields[request.fieldIndex].copy(
                            fieldType = request.fieldType
                        )
                }
                is DataTypeOperationRequest.DeleteDataField -> {
                    val dataType =
                        request.project.dataTypeHolder.dataTypes[request.focusedIndex]
                    // The index is turned into the field id before the call, because the operator
                    // works by id.
                    operator.deleteDataField(
                        project = request.project,
                        dataTypeId = dataType.id,
                        fieldId = dataType.fields[request.fieldIndex].id
                    )
                }
                is DataTypeOperationRequest.AddEnum -> {
                    // The enum is built from the name alone. Unlike enum values, the name is not
                    // checked against the existing enums here.
                    operator.addCustomEnum(
                        project = request.project,
                        customEnum = CustomEnum(name = request.name)
                    )
                }
                is DataTypeOperationRequest.AddEnumValue -> {
                    val editingEnum = request.project.customEnumHolder
                        .enumList[request.focusedIndex]
                    // The new value is checked against every current value of the same enum before
                    // it is appended.
                    editingEnum.values += generateUniqueName(
                        base = request.value,
                        exists = editingEnum.values.toSet()
                    )
                }
                is DataTypeOperationRequest.UpdateEnumValue -> {
                    val editingEnum = request.project.customEnumHolder
                        .enumList[request.focusedIndex]
                    // The value at index is left out of exists, so confirming an unchanged value
                    // keeps it as is.
                    editingEnum.values[request.index] = generateUniqueName(
                        request.value,
                        editingEnum.values.filterIndexed { i, _ -> i != request.index }.toSet(),
                    )
                }
                is DataTypeOperationRequest.DeleteEnum -> {
                    val enum = request.project.customEnumHolder
                        .enumList[request.focusedIndex]
                    // The enum is removed through the operator by its customEnumId, not by its
                    // position.
                    operator.deleteCustomEnum(request.project, enum.customEnumId)
                }
                is DataTypeOperationRequest.DeleteEnumValue -> {
                    // Removal is by position, so the values after valueIndex each move down one
                    // place.
                    request.project.customEnumHolder
                        .enumList[request.focusedIndex]
                        .values.removeAt(request.valueIndex)
                }
                is DataTypeOperationRequest.SwapEnumValues -> {
                    val editingEnum = request.project.customEnumHolder
                        .enumList[request.focusedIndex]
                    // Both values are read before either write, so nothing is lost. With
                    // ["X","Y","Z"], from 0 and to 2, the list becomes ["Z","Y","X"]. If from
                    // equals to, the list is left unchanged.
                    val curr = editingEnum.values[request.from]
                    val other = editingEnum.values[request.to]
                    editingEnum.values[request.from] = other
                    editingEnum.values[request.to] = curr
                }
            }
        }
}
