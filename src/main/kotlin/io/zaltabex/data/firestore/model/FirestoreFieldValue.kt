package io.zaltabex.data.firestore.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Firestore REST API field value representation.
 * Firestore REST uses typed wrappers: { "stringValue": "hello" }
 */
@Serializable
data class FirestoreFieldValue(
    val stringValue: String? = null,
    val integerValue: String? = null,
    val doubleValue: Double? = null,
    val booleanValue: Boolean? = null,
    val timestampValue: String? = null,
    val arrayValue: JsonElement? = null,
    val mapValue: JsonElement? = null
)
