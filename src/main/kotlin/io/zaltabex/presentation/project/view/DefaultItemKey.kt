/*
 * Item key function that ignores its argument and always returns null.
 */
package io.zaltabex.presentation.project.view

object DefaultItemKey : (Any?) -> Void? {
    override fun invoke(it: Any?): Void? = null
}
