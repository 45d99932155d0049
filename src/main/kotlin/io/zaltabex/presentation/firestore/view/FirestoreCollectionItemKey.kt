/*
 * Turns an (index, collection) key function into an index-only key; the index must be within
 * items.
 */
package io.zaltabex.presentation.firestore.view

import io.zaltabex.domain.model.project.firebase.FirestoreCollection

class FirestoreCollectionItemKey(
    private val key: (Int, FirestoreCollection) -> Any,
    private val items: List<FirestoreCollection>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
