package io.zaltabex.domain.datatype.usecases

import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.custom_enum.CustomEnum
import io.zaltabex.domain.util.generateUniqueName

/**
 * Adds and removes the data types, fields and enums of a project, in place. A refused change
 * throws [IllegalArgumentException] with a message for the user and leaves the project as it was.
 */
class DataTypeEditorOperator {

    /** Refuses an empty class name and one another data type already has. */
    fun addDataType(project: Project, dataType: DataType) {
        val name = dataType.className.trim()
        require(name.isNotEmpty()) { "El nombre del tipo de datos no puede estar vacío" }
        require(project.dataTypeHolder.dataTypes.none { it.className == name }) {
            "Ya existe un tipo de datos llamado '$name'"
        }
        project.dataTypeHolder.dataTypes.add(dataType.copy(className = name))
    }

    fun deleteDataType(project: Project, dataTypeId: String) {
        project.dataTypeHolder.dataTypes.removeAll { it.id == dataTypeId }
    }

    /**
     * Refuses an empty name; a name another field of the type already has gets a number appended,
     * as a rename does.
     */
    fun addDataField(project: Project, dataTypeId: String, dataField: DataField) {
        val dataType = findDataType(project, dataTypeId)
        val name = dataField.variableName.trim()
        require(name.isNotEmpty()) { "El nombre del campo no puede estar vacío" }
        dataType.fields.add(
            dataField.copy(
                variableName = generateUniqueName(name, dataType.fields.map { it.variableName }.toSet()),
            ),
        )
    }

    fun deleteDataField(project: Project, dataTypeId: String, fieldId: String) {
        findDataType(project, dataTypeId).fields.removeAll { it.id == fieldId }
    }

    /** Refuses an empty enum name and one another enum already has. */
    fun addCustomEnum(project: Project, customEnum: CustomEnum) {
        val name = customEnum.name.trim()
        require(name.isNotEmpty()) { "El nombre del enum no puede estar vacío" }
        require(project.customEnumHolder.enumList.none { it.name == name }) {
            "Ya existe un enum llamado '$name'"
        }
        project.customEnumHolder.enumList.add(customEnum.copy(name = name))
    }

    fun deleteCustomEnum(project: Project, customEnumId: String) {
        project.customEnumHolder.enumList.removeAll { it.customEnumId == customEnumId }
    }

    private fun findDataType(project: Project, dataTypeId: String): DataType =
        requireNotNull(project.dataTypeHolder.dataTypes.find { it.id == dataTypeId }) {
            "No existe el tipo de datos $dataTypeId"
        }
}
