/*
 * Turns an (index, item) key function into an index-only one by looking up items[index].
 */
package io.zaltabex.presentation.firestore.view

internal class FirestoreItemsIndexedKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int) =
        key(index, items[index])
}
