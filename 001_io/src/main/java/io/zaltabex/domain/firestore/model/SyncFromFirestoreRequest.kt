package io.zaltabex.domain.firestore.model

import io.zaltabex.domain.model.project.Project

/**
 * Pairs the project with a callback that receives an Int collection index.
 */
data class SyncFromFirestoreRequest(
    val project: Project,
    val onCollectionIndexChanged: (Int) -> Unit
)
