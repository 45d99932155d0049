/*
 * Handles key events for the name field: Enter confirms only when the edited app state read
 * through addAppStateDialogEditedAppState has a non-empty name.
 */
package io.zaltabex.presentation.appstate.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import io.zaltabex.domain.model.state.AppState

internal class EditedNameEnterKeyConfirm(
    private val onAppStateConfirmed: () -> Unit,
    private val editedAppState: MutableState<AppState<*>>,
) : (KeyEvent) -> Boolean {
    /**
     * Returning true marks the event consumed; any other key, or Enter with an empty name, returns
     * false so the event is left for other handlers.
     */
    override fun invoke(event: KeyEvent): Boolean =
        if (event.key == Key.Enter && addAppStateDialogEditedAppState(editedAppState).name.isNotEmpty()) {
            onAppStateConfirmed()
            true
        } else {
            false
        }
}
