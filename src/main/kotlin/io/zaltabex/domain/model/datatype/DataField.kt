package io.zaltabex.domain.model.datatype

import kotlinx.serialization.Serializable
import java.util.UUID

/** One field of a [DataType]: its name in generated code and its type. */
@Serializable
data class DataField(
    val id: String = UUID.randomUUID().toString(),
    val variableName: String,
    val fieldType: FieldType<*> = FieldType.String(),
    val isNullable: Boolean = false,
)
