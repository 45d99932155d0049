/*
 * Reconciles a project's local Firestore collections and their data types with the collections
 * listed on Firestore, in three ordered passes over the same mutable list. First it drops local
 * collections no longer listed remotely. Then it adds a data type and a collection entry for each
 * new remote name, with fields taken from the inferred schema. Last, it merges inferred fields
 * into each surviving collection's data type and writes the merged schema back. The request's
 * callback receives 0 or null after removals and additions, and null when no pass changed
 * anything.
 */
package io.zaltabex.domain.firestore.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.firestore.interfaces.IFirestoreRepository
import io.zaltabex.domain.firestore.model.SchemaField
import io.zaltabex.domain.firestore.model.SyncFromFirestoreRequest
import io.zaltabex.domain.firestore.model.toFieldType
import io.zaltabex.domain.firestore.model.toSchemaType
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.project.firebase.FirestoreCollection
import io.zaltabex.domain.util.generateUniqueName

class SyncFromFirestoreUseCase(private val repository: IFirestoreRepository) :
    UseCaseIn<SyncFromFirestoreRequest>() {

    override val block: suspend (SyncFromFirestoreRequest) -> Unit
        get() = {
            val (project, onCollectionIndexChanged) = it
            val localCollections = project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections
            val remoteNames = repository.listCollections().toSet()
            val localNames = localCollections.map { col -> col.name }.toSet()
            var changed = false

            // 1. Remove collections deleted on Firestore
            val removed = localCollections.filter { it.name !in remoteNames }
            if (removed.isNotEmpty()) {
                removed.forEach { removedCol ->
                    val idx = localCollections.indexOfFirst { col -> col.name == removedCol.name }
                    if (idx >= 0) localCollections.removeAt(idx)
                }
                // After removals, index 0 selects the first remaining collection, and null is sent
                // when none remain.
                onCollectionIndexChanged(if (localCollections.isNotEmpty()) 0 else null)
                changed = true
            }

            // 2. Add new collections found on Firestore
            val newNames = remoteNames - localNames
            if (newNames.isNotEmpty()) {
                newNames.forEach { name ->
                    val existingClassNames = project.dataTypeHolder.dataTypes.map { col -> col.className }.toSet()
                    val typeName = generateUniqueName(name, existingClassNames)
                    val dataType = DataType(className = typeName)
                    // If inference fails or returns nothing, the collection is still added, with a
                    // data type that has no fields.
                    val schema = runCatching { repository.inferSchemaFromCollection(name) }.getOrNull()
                    schema?.forEach { schemaField ->
                        dataType.fields.add(
                            DataField(variableName = schemaField.name, fieldType = schemaField.toFieldType()),
                        )
                    }
                    project.dataTypeHolder.dataTypes.add(dataType)
                    localCollections.add(
                        FirestoreCollection(name = name, dataTypeId = dataType.id),
                    )
                }
                onCollectionIndexChanged(0)
                changed = true
            }

            // 3. Update existing collections: merge schema fields
            localCollections.filter { it.name in remoteNames }.forEach { col ->
                val dataType = project.dataTypeHolder.dataTypes.firstOrNull { it.id == col.dataTypeId } ?: return@forEach
                val schema = runCatching { repository.inferSchemaFromCollection(col.name) }.getOrNull() ?: return@forEach
                // An empty schema leaves the type untouched, writes nothing and does not count as
                // a change.
                if (schema.isEmpty()) return@forEach

                schema.forEach { sf ->
                    val existingIndex = dataType.fields.indexOfFirst { it.variableName == sf.name }
                    if (existingIndex >= 0) {
                        // A local type that reads back as the inferred one stays (a data type
                        // field is a "Map", a DocumentId a "String"); otherwise the inferred type
                        // replaces it. Local fields absent from the schema are kept.
                        val localType = dataType.fields[existingIndex].fieldType
                        val inferredType = if (localType.toSchemaType() == sf.type) localType else sf.toFieldType()
                        dataType.fields[existingIndex] = dataType.fields[existingIndex].copy(fieldType = inferredType)
                    } else {
                        dataType.fields.add(DataField(variableName = sf.name, fieldType = sf.toFieldType()))
                    }
                }
                // The written schema comes from every local field, including ones missing from the
                // inferred schema, so it mirrors the merged data type.
                val schemaFields = dataType.fields.map { field ->
                    SchemaField(name = field.variableName, type = field.fieldType.toSchemaType())
                }
                // A failed write is ignored and the collection still counts as changed.
                runCatching { repository.updateSchemaDocument(col.name, schemaFields) }
                changed = true
            }

            if (!changed) {
                onCollectionIndexChanged(null)
            }
        }
}
