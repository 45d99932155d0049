package io.zaltabex.presentation.environments.view.pages

// Gives every item the same (null) value regardless of the item.
object VariablesPanelNullKey : (Any?) -> Any? {
    /**
     * The argument is never read, so every item yields null.
     */
    override fun invoke(p1: Any?): Any? = null
}
