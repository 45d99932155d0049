package io.zaltabex.domain.firestore.model

import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.model.project.Project

/**
 * Representation of a Firestore collection mutation request.
 *
 * Parameters:
 * - [project]: Project state to mutate.
 * - focusedIndex: ordinal of the target collection.
 * - dataFieldIndex: ordinal of the target field for field updates/deletions.
 * - collectionName: collection name for collection creation.
 * - existingDataTypeId: optional ID of an existing data type for collection creation.
 * - dataField: field value to append.
 * - inputName: requested field name for renames.
 * - fieldType: requested field type for type updates.
 */
sealed interface FirestoreCollectionOperationRequest {
    /**
     * Every variant carries the project, so a handler can read the current state before matching
     * on the variant.
     */
    val project: Project

    /**
     * Because the interface is sealed, a `when` over these requests can be exhaustive, and adding
     * a variant breaks such a `when` until it is handled.
     */
    data class AddCollection(
        override val project: Project,
        val collectionName: String,
        val existingDataTypeId: String?,
    ) : FirestoreCollectionOperationRequest

    data class DeleteCollection(
        override val project: Project,
        val focusedIndex: Int,
    ) : FirestoreCollectionOperationRequest

    data class AddDataField(
        override val project: Project,
        val focusedIndex: Int,
        val dataField: DataField,
    ) : FirestoreCollectionOperationRequest

    /**
     * dataFieldIndex addresses a field within the collection at focusedIndex.
     */
    data class UpdateDataFieldName(
        override val project: Project,
        val focusedIndex: Int,
        val dataFieldIndex: Int,
        val inputName: String,
    ) : FirestoreCollectionOperationRequest

    /**
     * The star projection accepts a field type with any type argument.
     */
    data class UpdateDataFieldType(
        override val project: Project,
        val focusedIndex: Int,
        val dataFieldIndex: Int,
        val fieldType: FieldType<*>,
    ) : FirestoreCollectionOperationRequest

    data class DeleteDataField(
        override val project: Project,
        val focusedIndex: Int,
        val dataFieldIndex: Int,
    ) : FirestoreCollectionOperationRequest

    data class InferSchema(
        override val project: Project,
        val focusedIndex: Int,
    ) : FirestoreCollectionOperationRequest
}
