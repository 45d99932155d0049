package io.zaltabex.domain.apicall.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.apicall.model.SyncApiDataTypeRequest
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.util.asVariableName
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Builds (or reuses) DataTypes from an ApiDefinition's example JSON response and syncs them into the project.
 *
 * Matching strategy: a project DataType whose [io.zaltabex.domain.model.datatype.DataType.className] equals
 * the class name of a generated type is considered the same type – it keeps its ID and is replaced by the
 * generated one. New types are added for classes not yet present.
 */
open class SyncApiDataTypeUseCase : UseCaseIn<SyncApiDataTypeRequest>() {

    override val block: suspend (SyncApiDataTypeRequest) -> Unit
        get() = { (project, apiDefinition) ->
        val jsonElement = apiDefinition.exampleJsonResponse?.jsonElement
        if (jsonElement != null) {
            // If the root is neither an object nor an array of objects, nothing is synced.
            val className = apiDefinition.responseDataClassName()
            val createdTypes = mutableListOf<DataType>()
            buildDataTypesRecursively(jsonElement, className, createdTypes, apiDefinition.id)

            // Step 1: Build old-ID → canonical-ID mapping for this sync.
            //   For each new DataType, find the existing project DataType with the same className.
            //   If found: reuse its canonical ID. If new: keep the generated ID.
            val idMapping = mutableMapOf<String, String>() // oldId → canonicalId
            // The whole mapping is built before any type is rewritten, so a parent's reference to
            // a child resolves no matter where the child sits in createdTypes.
            createdTypes.forEach { newDt ->
                val existing = project.dataTypeHolder.dataTypes.find { it.className == newDt.className }
                idMapping[newDt.id] = existing?.id ?: newDt.id
            }

            // Step 2: Apply mapping to each created type – remap CustomDataType references inside fields.
            createdTypes.forEach { newDt ->
                val finalId = idMapping.getValue(newDt.id)
                val fixedFields = newDt.fields.map { field ->
                    val ft = field.fieldType
                    if (ft is FieldType.CustomDataType) {
                        // IDs not produced by this sync are left unchanged.
                        field.copy(fieldType = ft.copy(dataTypeId = idMapping[ft.dataTypeId] ?: ft.dataTypeId))
                    } else {
                        field
                    }
                }.toMutableList()

                val updatedDt = newDt.copy(id = finalId, fields = fixedFields)
                // An existing type is replaced at its position; only the first className match is
                // updated.
                val existingIndex = project.dataTypeHolder.dataTypes.indexOfFirst {
                    it.className == newDt.className
                }
                if (existingIndex != -1) {
                    project.dataTypeHolder.dataTypes[existingIndex] = updatedDt
                } else {
                    project.dataTypeHolder.dataTypes.add(updatedDt)
                }
            }
        }
        }

    private fun buildDataTypesRecursively(
        jsonElement: JsonElement,
        className: String,
        result: MutableList<DataType>,
        apiId: String,
    ): DataType? {
        val allObjects = when (jsonElement) {
            is JsonArray -> {
                val objects = jsonElement.filterIsInstance<JsonObject>()
                // An array with no objects yields no type, and the caller falls back to a String
                // field.
                if (objects.isEmpty()) return null
                objects
            }
            is JsonObject -> listOf(jsonElement)
            else -> return null
        }

        // The first object defines the fields; nullability is collected across all objects
        val representativeObj = allObjects.first()
        // Only the first object's keys become fields; a key that appears only in later objects is
        // dropped. A key is nullable if it is null in any object.
        val nullableFields = allObjects.flatMap { it.entries }
            .filter { it.value is JsonNull }
            .map { it.key }
            .toSet()

        val fields = mutableListOf<DataField>()

        representativeObj.forEach { (key, value) ->
            val fieldName = key.asJsonFieldName()
            val fieldType: FieldType<*> = when (value) {
                is JsonPrimitive -> primitiveToFieldType(value, isList = false)
                
                is JsonObject -> {
                    // For example, class "User" with field "address" produces "UserAddress". Two
                    // paths that yield the same name match the same project type.
                    val nestedClassName = className + fieldName.replaceFirstChar { it.uppercase() }
                    val nested = buildDataTypesRecursively(value, nestedClassName, result, apiId)
                    if (nested != null) FieldType.CustomDataType(dataTypeId = nested.id, isList = false, className = nestedClassName)
                    else FieldType.String()
                }
                
                is JsonArray -> {
                    // The first element determines the element type
                    val firstObj = value.firstOrNull()
                    if (firstObj is JsonObject) {
                        val nestedClassName = className + fieldName.replaceFirstChar { it.uppercase() }
                        // The whole array is passed, so nullability is collected across all
                        // elements. Non-object elements are filtered out there.
                        val nested = buildDataTypesRecursively(value, nestedClassName, result, apiId)
                        if (nested != null) FieldType.CustomDataType(dataTypeId = nested.id, isList = true, className = nestedClassName)
                        else FieldType.String(isList = true)
                    } else if (firstObj is JsonPrimitive) {
                        primitiveToFieldType(firstObj, isList = true)
                    } else {
                        FieldType.String(isList = true)
                    }
                }
                
                // A null in the first object gives no type information, so the field becomes a
                // String and is marked nullable below.
                JsonNull -> FieldType.String()
            }
            
            fields.add(
                DataField(
                    variableName = fieldName,
                    fieldType = fieldType,
                    isNullable = nullableFields.contains(key) || (value is JsonNull)
                )
            )
        }

        val dataType = DataType(className = className, fields = fields.toMutableList(), apiId = apiId)
        // Types are appended after their nested types, so createdTypes holds children before
        // parents and the root type last.
        result.add(dataType)
        return dataType
    }

    private fun primitiveToFieldType(p: JsonPrimitive, isList: Boolean): FieldType<*> {
        return when {
            // Order matters. A number outside Int range, e.g. 3000000000, fails intOrNull but
            // passes longOrNull and still maps to FieldType.Int. 1.5 fails both and maps to Float.
            // A JSON string stays a String, even when its text reads as a number or a boolean.
            p.isString -> FieldType.String(isList = isList)
            p.booleanOrNull != null -> FieldType.Boolean(isList = isList)
            p.intOrNull != null -> FieldType.Int(isList = isList)
            p.longOrNull != null -> FieldType.Int(isList = isList)
            p.doubleOrNull != null -> FieldType.Float(isList = isList)
            else -> FieldType.String(isList = isList)
        }
    }

    // Turns snake_case parts into camelCase after the variable-name conversion
    private fun String.asJsonFieldName(): String =
        asVariableName().replace(Regex("_([a-zA-Z])")) { it.groupValues[1].uppercase() }

}
