/*
 * Handles an enum dropdown selection by wrapping the chosen item in an EnumProperty and passing it
 * to onValidPropertyChanged.
 */
package io.zaltabex.presentation.inspector.parameter.view

import io.zaltabex.domain.model.enumwrapper.EnumWrapper
import io.zaltabex.domain.model.property.EnumProperty

/**
 * Invoked when an item is selected from the Enum Dropdown
 */
class TextParamsInspectorEnumItemSelected3(private val onValidPropertyChanged: (EnumProperty, Any?) -> Unit) :
    (Int, Enum<*>) -> Unit {

    /**
     * The index is unused, and the item must be an EnumWrapper or the cast throws
     * ClassCastException.
     */
    override fun invoke(index: Int, item: Enum<*>) {
        // The second argument is null on every selection.
        onValidPropertyChanged(
            EnumProperty(
                item as EnumWrapper
            ), null
        )
    }

}
