package io.zaltabex.presentation.environments.view.pages

/**
 * Clase para item content type por indice.
 */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items throws before contentType is called.
        val item = items[index]
        return contentType(item)
    }
}
