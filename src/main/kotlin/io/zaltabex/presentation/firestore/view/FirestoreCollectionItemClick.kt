/*
 * Click handler bound to one row index; calling it reports that index as newly focused.
 */
package io.zaltabex.presentation.firestore.view

internal class FirestoreCollectionItemClick(
    private val callbacks: FirestoreCollectionScreenCallbacks,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        callbacks.onFocusedFirestoreCollectionIndexUpdated(index)
    }
}
