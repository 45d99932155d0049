/*
 * Deserializes one page of documents, defaulting to empty when none are returned.
 */
package io.zaltabex.data.firestore.model

import kotlinx.serialization.Serializable

@Serializable
data class FirestoreDocumentsPage(val documents: List<FirestoreDocument> = emptyList())
