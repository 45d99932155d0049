package io.zaltabex.domain.model.project.custom_enum

import kotlinx.serialization.Serializable
import java.util.UUID

/** An enum class of the app: its [name] and its entries, in order. */
@Serializable
data class CustomEnum(
    val customEnumId: String = UUID.randomUUID().toString(),
    val name: String,
    val values: MutableList<String> = mutableListOf(),
)

/** The project's enums, in the order they were added. */
@Serializable
class CustomEnumHolder(val enumList: MutableList<CustomEnum> = mutableListOf())
