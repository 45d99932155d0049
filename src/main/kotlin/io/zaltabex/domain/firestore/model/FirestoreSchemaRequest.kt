/*
 * Schema requests for one collection: create and update carry its field list, while delete needs
 * only the collection name.
 */
package io.zaltabex.domain.firestore.model

sealed interface FirestoreSchemaRequest {
    data class CreateSchema(val collectionName: String, val fields: List<SchemaField>) : FirestoreSchemaRequest
    data class UpdateSchema(val collectionName: String, val fields: List<SchemaField>) : FirestoreSchemaRequest
    data class DeleteSchema(val collectionName: String) : FirestoreSchemaRequest
}
