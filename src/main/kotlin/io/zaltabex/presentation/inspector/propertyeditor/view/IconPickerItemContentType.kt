package io.zaltabex.presentation.inspector.propertyeditor.view

/** Creates a content type for the lazy grid for the items  */
class IconPickerItemContentType(
    private val contentType: (label: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
