/*
 * Converts schema type text to FieldType and back. toFieldType maps each known name and sends
 * unknown text to a single String. toSchemaType picks a base name and wraps it as List<...> when
 * the type is a list.
 */
@file:JvmName("SchemaFieldKt")

package io.zaltabex.domain.firestore.model

import io.zaltabex.domain.model.datatype.FieldType

/**
 * "Float" and "Double" both parse to Float, which toSchemaType writes back as "Double".
 */
fun SchemaField.toFieldType(): FieldType<*> {
    return when (type) {
        "List<String>" -> FieldType.String(isList = true)
        "List<Boolean>" -> FieldType.Boolean(isList = true)
        "Instant" -> FieldType.Instant()
        "List<Float>", "List<Double>" -> FieldType.Float(isList = true)
        "Int" -> FieldType.Int()
        "Float", "Double" -> FieldType.Float()
        "List<Int>" -> FieldType.Int(isList = true)
        "Boolean" -> FieldType.Boolean()
        "List<Instant>" -> FieldType.Instant(isList = true)
        // "String" and any unknown type become a single String field
        else -> FieldType.String()
    }
}

fun FieldType<*>.toSchemaType(): String {
    // DocumentId matches none of these checks, so it is never written as a list.
    val isList = (this is FieldType.String && isList) ||
                 (this is FieldType.Int && isList) ||
                 (this is FieldType.Float && isList) ||
                 (this is FieldType.Boolean && isList) ||
                 (this is FieldType.Instant && isList) ||
                 (this is FieldType.CustomDataType && isList)

    // There is no else branch, so each new FieldType subtype must be named here.
    val baseType = when (this) {
        is FieldType.String -> "String"
        is FieldType.Int -> "Int"
        is FieldType.Float -> "Double"
        is FieldType.Boolean -> "Boolean"
        is FieldType.Instant -> "Instant"
        is FieldType.CustomDataType -> "Map"
        is FieldType.DocumentId -> "String"
    }

    // For example, FieldType.Int(isList = true) gives "List<Int>".
    return if (isList) "List<$baseType>" else baseType
}
