package io.zaltabex.domain.model.datatype

import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * One default value of a data type: the value of each field, as text, by the field's id. A field
 * with no entry has no default.
 */
@Serializable
data class DataTypeDefaultValue(
    val id: String = UUID.randomUUID().toString(),
    val fieldValues: Map<String, String> = emptyMap(),
)
