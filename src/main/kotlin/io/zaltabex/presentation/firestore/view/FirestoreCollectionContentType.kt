/*
 * Gives each lazy-list index a content type by indexing items, then returns null for every row.
 */
package io.zaltabex.presentation.firestore.view

import io.zaltabex.domain.model.project.firebase.FirestoreCollection

class FirestoreCollectionContentType(
    private val items: List<FirestoreCollection>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = items[index].let {
        null
    }
}
