package io.zaltabex.domain.firestore.model

import io.zaltabex.domain.model.project.Project

/**
 * Pairs the project with a callback that receives a collection index, or null for none.
 */
data class SyncFromFirestoreRequest(
    val project: Project,
    val onCollectionIndexChanged: (Int?) -> Unit
)
