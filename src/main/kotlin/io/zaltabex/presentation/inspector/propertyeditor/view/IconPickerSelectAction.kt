/*
 * Stores a grid entry as the selected icon, cast to the holder type that matches the active style
 * filter, so the selection follows the chosen icon style.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.runtime.MutableState

import io.zaltabex.presentation.view.icons.materialicons.Filled
import io.zaltabex.presentation.view.icons.materialicons.ImageVectorHolder
import io.zaltabex.presentation.view.icons.materialicons.MaterialIcon
import io.zaltabex.presentation.view.icons.materialicons.Outlined
import io.zaltabex.presentation.view.icons.materialicons.Rounded
import io.zaltabex.presentation.view.icons.materialicons.Sharp
import io.zaltabex.presentation.view.icons.materialicons.TwoTone

internal class IconPickerSelectAction(
    private val iconEntry: Any?,
    private val filter: MutableState<MaterialIcon>,
    private val selectedIcon: MutableState<ImageVectorHolder?>
) : () -> Unit {
    override fun invoke() {
        // The when has no else, so these five branches cover all MaterialIcon values; an entry of
        // another type throws ClassCastException on the cast.
        selectedIcon.value = when (filter.value) {
            MaterialIcon.Outlined -> iconEntry as Outlined
            MaterialIcon.Filled -> iconEntry as Filled
            MaterialIcon.Rounded -> iconEntry as Rounded
            MaterialIcon.Sharp -> iconEntry as Sharp
            MaterialIcon.TwoTone -> iconEntry as TwoTone
        }
    }
}
