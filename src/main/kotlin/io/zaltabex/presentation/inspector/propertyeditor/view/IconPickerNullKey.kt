package io.zaltabex.presentation.inspector.propertyeditor.view

/** Default key for the lazy grid items: always null  */
object IconPickerNullKey : (Any?) -> Nothing? {
    /**
     * Null for every item means the grid keys items by position.
     */
    override fun invoke(it: Any?): Nothing? = null
}
