/*
 * A key function that ignores its item and always returns null.
 */
package io.zaltabex.presentation.appstate.view

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
