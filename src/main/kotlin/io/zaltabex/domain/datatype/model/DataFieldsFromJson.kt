package io.zaltabex.domain.datatype.model

import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.util.generateUniqueName
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * The fields of a data type read from a sample JSON object (or the first object of an array), one
 * per key, in order:
 * - a string gives String, true/false Boolean, a whole number Int, another number Float;
 * - null gives a nullable String;
 * - an array gives a list of its first element's type (String when it is empty or holds objects);
 * - a nested object gives String: it is not made into a data type of its own.
 *
 * Keys become camelCase variable names, unique within the type. Throws [IllegalArgumentException]
 * when [json] is not valid JSON or holds no object.
 */
fun dataFieldsFromJson(json: String): List<DataField> {
    val root = try {
        Json.parseToJsonElement(json)
    } catch (e: Exception) {
        throw IllegalArgumentException("JSON no válido: ${e.message}", e)
    }
    val obj = when (root) {
        is JsonObject -> root
        is JsonArray -> root.firstOrNull() as? JsonObject
        else -> null
    } ?: throw IllegalArgumentException("El JSON debe ser un objeto")

    val fields = mutableListOf<DataField>()
    obj.forEach { (key, value) ->
        val name = generateUniqueName(key.asFieldName(), fields.map { it.variableName }.toSet())
        val fieldType = when (value) {
            is JsonArray -> (value.firstOrNull() as? JsonPrimitive)
                ?.takeIf { it !is JsonNull }
                ?.let { primitiveType(it, isList = true) }
                ?: FieldType.String(isList = true)
            is JsonPrimitive -> primitiveType(value, isList = false)
            is JsonObject -> FieldType.String()
        }
        fields.add(DataField(variableName = name, fieldType = fieldType, isNullable = value is JsonNull))
    }
    return fields
}

private fun primitiveType(p: JsonPrimitive, isList: Boolean): FieldType<*> = when {
    p is JsonNull || p.isString -> FieldType.String(isList = isList)
    p.booleanOrNull != null -> FieldType.Boolean(isList = isList)
    p.longOrNull != null -> FieldType.Int(isList = isList)
    p.doubleOrNull != null -> FieldType.Float(isList = isList)
    else -> FieldType.String(isList = isList)
}

/** "user_name", "user-name" and "User Name" give "userName"; a leading digit gets "field" before it. */
private fun String.asFieldName(): String {
    val words = split(Regex("[^A-Za-z0-9]+")).filter { it.isNotEmpty() }
    val camel = words.mapIndexed { i, w ->
        if (i == 0) w.replaceFirstChar { it.lowercase() } else w.replaceFirstChar { it.uppercase() }
    }.joinToString("")
    return when {
        camel.isEmpty() -> "field"
        camel.first().isDigit() -> "field$camel"
        else -> camel
    }
}
