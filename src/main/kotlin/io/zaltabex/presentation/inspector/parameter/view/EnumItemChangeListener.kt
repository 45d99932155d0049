/*
 * Turns an enum selection into a property change: the chosen item becomes an EnumProperty, passed
 * with null as the second argument, and the index is ignored.
 */
package io.zaltabex.presentation.inspector.parameter.view

import io.zaltabex.domain.model.enumwrapper.EnumWrapper
import io.zaltabex.domain.model.property.EnumProperty

private class EnumItemChangeListener(
    private val onValidPropertyChanged: (Any?, Any?) -> Unit
) : (Int, Enum<*>) -> Unit {
    override fun invoke(index: Int, item: Enum<*>) {
        // An item that is not an EnumWrapper throws ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        onValidPropertyChanged(
            EnumProperty(item as Any? as EnumWrapper),
            null
        )
    }
}
