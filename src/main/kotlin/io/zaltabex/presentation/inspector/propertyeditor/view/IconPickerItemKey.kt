package io.zaltabex.presentation.inspector.propertyeditor.view

/** Creates a key for the lazy grid for the items  */
class IconPickerItemKey(
    private val key: (label: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
