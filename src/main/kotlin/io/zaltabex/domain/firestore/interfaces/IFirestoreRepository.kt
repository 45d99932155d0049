/*
 * Declares suspend operations over Firestore collections and their schema documents, with each
 * schema given as a list of SchemaField; configure takes a project id and returns a Boolean, and
 * the create and update calls return strings.
 */
package io.zaltabex.domain.firestore.interfaces

import io.zaltabex.domain.firestore.model.SchemaField

/**
 * Data access contract for Firestore schema operations.
 */
public interface IFirestoreRepository {
    public suspend fun configure(projectId: String): Boolean
    public suspend fun listCollections(): List<String>
    public suspend fun createCollectionWithSchema(collectionName: String, fields: List<SchemaField>): String
    public suspend fun updateSchemaDocument(collectionName: String, fields: List<SchemaField>): String
    public suspend fun deleteSchemaDocument(collectionName: String)
    public suspend fun inferSchemaFromCollection(collectionName: String): List<SchemaField>
}
