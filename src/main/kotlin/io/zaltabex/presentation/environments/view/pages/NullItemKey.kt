package io.zaltabex.presentation.environments.view.pages

/**
 * Clase para item key null.
 */
object NullItemKey : (Any?) -> Any? {
    /**
     * The Void? return type still fits (Any?) -> Any?, so every item maps to null.
     */
    override fun invoke(it: Any?): Void? = null
}
