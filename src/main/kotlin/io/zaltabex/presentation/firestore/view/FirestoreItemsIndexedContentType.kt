package io.zaltabex.presentation.firestore.view

// The items carry no content type, so every index maps to null.
internal class FirestoreItemsIndexedContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * An index outside items still throws before null is returned.
     */
    override fun invoke(index: Int) =
        items[index]?.let {
            null
        }
}
