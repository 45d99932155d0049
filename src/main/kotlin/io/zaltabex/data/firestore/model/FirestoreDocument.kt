/*
 * Holds one document's named typed field values, empty when fields are absent.
 */
package io.zaltabex.data.firestore.model

import kotlinx.serialization.Serializable

@Serializable
data class FirestoreDocument(val fields: Map<String, FirestoreFieldValue> = emptyMap())
