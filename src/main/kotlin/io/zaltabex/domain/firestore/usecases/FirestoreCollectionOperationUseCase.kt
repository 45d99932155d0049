/*
 * Applies one edit request to a project's Firestore collections and the data types behind them,
 * changing the project's lists in place. The block picks a handler by request subtype. Each field
 * handler first finds the collection at the focused index and its DataType by id through
 * dataTypeForCollection, and does nothing if either lookup fails. Adding a collection or field
 * runs the name through generateUniqueName. Deleting a collection also removes its DataType once
 * no other collection refers to it. Schema inference is the only path that calls the repository,
 * and it fills a data type only while that type has no fields.
 */
package io.zaltabex.domain.firestore.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.firestore.interfaces.IFirestoreRepository
import io.zaltabex.domain.firestore.model.FirestoreCollectionOperationRequest
import io.zaltabex.domain.firestore.model.toFieldType
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.firebase.FirestoreCollection
import io.zaltabex.domain.util.generateUniqueName

/**
 * Handles Firestore collection + data-field mutations.
 */
class FirestoreCollectionOperationUseCase(
    private val repository: IFirestoreRepository,
) : UseCaseIn<FirestoreCollectionOperationRequest>() {

    override val block: suspend (FirestoreCollectionOperationRequest) -> Unit = { req ->
        when (req) {
            is FirestoreCollectionOperationRequest.AddCollection -> addCollection(req)
            is FirestoreCollectionOperationRequest.DeleteCollection -> deleteCollection(req)
            is FirestoreCollectionOperationRequest.AddDataField -> addDataField(req)
            is FirestoreCollectionOperationRequest.UpdateDataFieldName -> updateDataFieldName(req)
            is FirestoreCollectionOperationRequest.UpdateDataFieldType -> updateDataFieldType(req)
            is FirestoreCollectionOperationRequest.DeleteDataField -> deleteDataField(req)
            is FirestoreCollectionOperationRequest.InferSchema -> inferSchema(req)
        }
    }

    private fun addCollection(req: FirestoreCollectionOperationRequest.AddCollection) {
        // Reject duplicate collection names (case-sensitive).
        val existing = req.project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections
            .map { it.name }
            .toSet()
        // Throws IllegalArgumentException before anything is added, so a rejected name leaves both
        // the data types and the collections untouched.
        require(req.collectionName !in existing) { "A collection named '${req.collectionName}' already exists" }

        // With no existing type id given, a new DataType is created and registered first, so the
        // collection added below always points at a type present in the project.
        val dataTypeId = req.existingDataTypeId ?: run {
            val uniqueName = generateUniqueName(
                req.collectionName,
                req.project.dataTypeHolder.dataTypes.map { it.className }.toSet(),
            )
            val dt = DataType(className = uniqueName)
            req.project.dataTypeHolder.dataTypes.add(dt)
            dt.id
        }
        req.project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.add(
            FirestoreCollection(
                name = req.collectionName,
                dataTypeId = dataTypeId,
            )
        )
    }

    private fun deleteCollection(req: FirestoreCollectionOperationRequest.DeleteCollection) {
        // Read before removal so its type id is still known afterwards; the removeAt below needs
        // focusedIndex to be in range.
        val collection = req.project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections
            .getOrNull(req.focusedIndex)
        req.project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.removeAt(req.focusedIndex)
        // Cascade: also remove the backing DataType unless another collection still uses it.
        collection?.dataTypeId?.let { dataTypeId ->
            val stillUsed = req.project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections
                .any { it.dataTypeId == dataTypeId }
            // The check runs after the removal, so the deleted collection no longer counts as a
            // user; a type shared with another collection is kept.
            if (!stillUsed) {
                req.project.dataTypeHolder.dataTypes.removeAll { it.id == dataTypeId }
            }
        }
    }

    private fun addDataField(req: FirestoreCollectionOperationRequest.AddDataField) {
        // An out-of-range index, a collection without a type id, or an id with no matching type
        // makes this a no-op.
        val dataType = dataTypeForCollection(req.project, req.focusedIndex) ?: return
        val uniqueName = generateUniqueName(
            req.dataField.variableName,
            dataType.fields.map { it.variableName }.toSet(),
        )
        // Stored under the adjusted name; all other properties come from the request's field.
        dataType.fields.add(req.dataField.copy(variableName = uniqueName))
    }

    private fun updateDataFieldName(req: FirestoreCollectionOperationRequest.UpdateDataFieldName) {
        val dataType = dataTypeForCollection(req.project, req.focusedIndex) ?: return
        val currentName = dataType.fields[req.dataFieldIndex].variableName
        // An unchanged name skips generateUniqueName, because the field's own name is in the set
        // of taken names and would otherwise be renamed.
        val finalName = if (currentName == req.inputName) {
            req.inputName
        } else {
            generateUniqueName(
                req.inputName,
                dataType.fields.map { it.variableName }.toSet(),
            )
        }
        // dataFieldIndex must be a valid position in this type's field list.
        dataType.fields[req.dataFieldIndex] =
            dataType.fields[req.dataFieldIndex].copy(variableName = finalName)
    }

    private fun updateDataFieldType(req: FirestoreCollectionOperationRequest.UpdateDataFieldType) {
        val dataType = dataTypeForCollection(req.project, req.focusedIndex) ?: return
        // Only the field type changes; the variable name is kept.
        dataType.fields[req.dataFieldIndex] =
            dataType.fields[req.dataFieldIndex].copy(fieldType = req.fieldType)
    }

    private fun deleteDataField(req: FirestoreCollectionOperationRequest.DeleteDataField) {
        val dataType = dataTypeForCollection(req.project, req.focusedIndex) ?: return
        dataType.fields.removeAt(req.dataFieldIndex)
    }

    private suspend fun inferSchema(req: FirestoreCollectionOperationRequest.InferSchema) {
        val dataType = dataTypeForCollection(req.project, req.focusedIndex) ?: return
        if (dataType.fields.isNotEmpty()) return // Leave user data alone.
        val collectionName = req.project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections
            .getOrNull(req.focusedIndex)?.name ?: return
        // A repository failure is caught and treated like a missing schema, so the type stays
        // empty.
        val schema = runCatching { repository.inferSchemaFromCollection(collectionName) }.getOrNull()
            ?: return
        // Inferred names are added as given, without the uniqueness pass that addDataField
        // applies.
        for (field in schema) {
            dataType.fields.add(
                DataField(
                    variableName = field.name,
                    fieldType = field.toFieldType(),
                )
            )
        }
    }

    /**
     * A collection refers to its type only through dataTypeId, so the type is found by id, not by
     * position; returns null when the index is out of range, the id is null, or no type has that
     * id.
     */
    private fun dataTypeForCollection(project: Project, index: Int): DataType? {
        val dataTypeId = project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections
            .getOrNull(index)?.dataTypeId ?: return null
        return project.dataTypeHolder.dataTypes.firstOrNull { it.id == dataTypeId }
    }
}
