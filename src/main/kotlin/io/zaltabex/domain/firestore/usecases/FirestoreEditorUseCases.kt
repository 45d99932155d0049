package io.zaltabex.domain.firestore.usecases

import io.zaltabex.domain.project.UpdateProjectUseCase

/**
 * Groups the use cases the Firestore editor depends on.
 */
data class FirestoreEditorUseCases(
    val updateProject:        UpdateProjectUseCase,
    val configureFirestore:   ConfigureFirestoreUseCase,
    val syncFromFirestore:    SyncFromFirestoreUseCase,
    val syncSchema:           SyncFirestoreSchemaUseCase,
    val collectionOperation:  FirestoreCollectionOperationUseCase,
)
