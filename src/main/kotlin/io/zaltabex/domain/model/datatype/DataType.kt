package io.zaltabex.domain.model.datatype

import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * A data class of the app: [className] and its [fields]. Types made from an API response carry
 * that API's [apiId]; the others have none.
 */
@Serializable
data class DataType(
    val id: String = UUID.randomUUID().toString(),
    val className: String,
    val fields: MutableList<DataField> = mutableListOf(),
    val apiId: String? = null,
)

/** The project's data types, in the order they were added. */
@Serializable
class DataTypeHolder(val dataTypes: MutableList<DataType> = mutableListOf())
