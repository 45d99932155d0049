/*
 * Routes each schema request to one repository call, chosen by the request's kind. Create and
 * update pass the collection name with its fields, while delete passes only the name. The block's
 * type returns Unit, so any value the repository calls give back is dropped.
 */
package io.zaltabex.domain.firestore.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.firestore.interfaces.IFirestoreRepository
import io.zaltabex.domain.firestore.model.FirestoreSchemaRequest

/**
 * Creates, updates or deletes a collection's schema in Firestore, depending on the request.
 */
open class SyncFirestoreSchemaUseCase(
    private val repository: IFirestoreRepository,
) : UseCaseIn<FirestoreSchemaRequest>() {

    override val block: suspend (FirestoreSchemaRequest) -> Unit = { request ->
        when (request) {
            is FirestoreSchemaRequest.CreateSchema -> {
                repository.createCollectionWithSchema(request.collectionName, request.fields)
            }
            is FirestoreSchemaRequest.UpdateSchema -> {
                repository.updateSchemaDocument(request.collectionName, request.fields)
            }
            is FirestoreSchemaRequest.DeleteSchema -> {
                // Deleting needs only the collection name; any fields are not part of this call.
                repository.deleteSchemaDocument(request.collectionName)
            }
        }
    }
}
