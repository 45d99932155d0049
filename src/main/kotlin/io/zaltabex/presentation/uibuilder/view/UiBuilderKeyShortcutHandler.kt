/*
 * Turns key-down shortcuts in the UI builder into view model events, a dialog flag or a zoom
 * change. Each event passes through one invoke: the Ctrl/Meta+M check comes first, then a when
 * over key-down cases where the first matching branch acts once and returns true. Zoom shortcuts
 * read the holder's current scale at press time and send the new value as an event rather than
 * writing it. Any other event, including every KeyUp, returns false.
 */
package io.zaltabex.presentation.uibuilder.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderContract
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderViewModel
import io.zaltabex.ui.utils.isMinusPressed
import io.zaltabex.ui.utils.isPlusPressed
import io.zaltabex.ui.zoomablecontainer.ZoomableContainerStateHolder

/**
 * The zoom holder is only read for its scale, and the dialog flag is only ever set to true by this
 * class.
 */
internal class UiBuilderKeyShortcutHandler(
    private val viewModel: UiBuilderViewModel,
    private val zoomableContainerStateHolder: ZoomableContainerStateHolder,
    private val addModifierDialogVisible: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    /**
     * Returning true consumes the event; false lets other handlers see it.
     */
    override fun invoke(event: KeyEvent): Boolean {
        // Ctrl or Meta covers both Windows/Linux and macOS; this check runs before the others, so
        // Ctrl+M always opens the dialog.
        if (
            (event.isCtrlPressed || event.isMetaPressed) &&
            event.type == KeyEventType.KeyDown &&
            event.key == Key.M
        ) {
            // Nothing in this handler sets the flag back to false, so closing the dialog is left
            // to whoever shows it.
            addModifierDialogVisible.value = true
            return true
        }
        if (event.type == KeyEventType.KeyDown) {
            // Branches are tested top to bottom and the first true one returns, so a key that
            // matches two conditions takes the earlier branch.
            when {
                // No modifier is checked here, so Ctrl+Backspace also deletes.
                event.key == Key.Delete || event.key == Key.Backspace -> {
                    viewModel.setEvent(UiBuilderContract.Event.OnDeleteKey)
                    return true
                }
                // Shift is not checked, so Ctrl+Shift+Z also triggers undo.
                event.key == Key.Z && (event.isMetaPressed || event.isCtrlPressed) -> {
                    viewModel.setEvent(UiBuilderContract.Event.OnUndo)
                    return true
                }
                event.key == Key.Y && (event.isMetaPressed || event.isCtrlPressed) -> {
                    viewModel.setEvent(UiBuilderContract.Event.OnRedo)
                    return true
                }
                event.key == Key.C && (event.isMetaPressed || event.isCtrlPressed) -> {
                    viewModel.setEvent(UiBuilderContract.Event.OnCopyFocusedNodes)
                    return true
                }
                event.key == Key.V && (event.isMetaPressed || event.isCtrlPressed) -> {
                    viewModel.setEvent(UiBuilderContract.Event.OnPaste)
                    return true
                }
                event.isPlusPressed() && (event.isMetaPressed || event.isCtrlPressed) -> {
                    // The step is relative to the current scale, for example 1.0 becomes 1.1 and
                    // 0.5 becomes 0.6.
                    viewModel.setEvent(
                        UiBuilderContract.Event.OnScaleChanged(
                            zoomableContainerStateHolder.scale + 0.1f,
                        ),
                    )
                    return true
                }
                // This mirrors the plus case, so 1.0 becomes 0.9, and the new value goes to the
                // view model rather than onto the holder.
                event.isMinusPressed() && (event.isMetaPressed || event.isCtrlPressed) -> {
                    viewModel.setEvent(
                        UiBuilderContract.Event.OnScaleChanged(
                            zoomableContainerStateHolder.scale - 0.1f,
                        ),
                    )
                    return true
                }
            }
        }
        // This is reached for KeyUp events and for key-downs with no matching shortcut, which
        // other handlers then see.
        return false
    }
}
