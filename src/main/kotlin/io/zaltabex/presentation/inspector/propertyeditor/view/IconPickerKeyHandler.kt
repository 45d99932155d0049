/*
 * Lets Enter confirm the currently selected icon through a callback, reporting whether the key
 * event was consumed.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

import io.zaltabex.presentation.view.icons.materialicons.ImageVectorHolder

/** Confirms the selected icon on Enter; returns whether the event was handled  */
internal class IconPickerKeyHandler(
    private val selectedIcon: MutableState<ImageVectorHolder?>,
    private val onIconSelected: (imageVector: ImageVectorHolder) -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return if ((keyEvent.key == Key.Enter)) {
            // let returns Unit when a selection exists, so the result is true; with no selection
            // it yields null and Enter goes unhandled.
            selectedIcon.value?.let {
                onIconSelected(it)
            } != null
        } else {
            false
        }
    }
}
