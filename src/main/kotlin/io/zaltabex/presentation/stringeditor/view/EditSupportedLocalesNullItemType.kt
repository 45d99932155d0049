/*
 * A function object that ignores its argument and always returns null.
 */
package io.zaltabex.presentation.stringeditor.view

internal object EditSupportedLocalesNullItemType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
