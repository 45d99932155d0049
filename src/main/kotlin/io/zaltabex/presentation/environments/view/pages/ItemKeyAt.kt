package io.zaltabex.presentation.environments.view.pages

/**
 * Clase para item key por indice.
 */
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException before key runs.
        val item = items[index]
        return key(item)
    }
}
