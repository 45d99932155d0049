/*
 * Maps a list index to a key computed from that item.
 */
package io.zaltabex.presentation.project.view

class ItemKeyLookup(
    private val key: (key: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
