package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.runtime.MutableState
import io.zaltabex.presentation.view.organisms.propertyeditor.setDialogOpen

/**
 * Closes this dialog and reports that all dialogs are closed
 */
class TextParamsInspectorDialogClose3(
    private val onAllDialogsClosed: () -> Unit,
    private val dialogOpen: MutableState<Boolean>,
) : () -> Unit {

    /**
     * Order matters: this dialog is closed first, then onAllDialogsClosed runs, even if other
     * dialogs exist.
     */
    override fun invoke() {
        setDialogOpen(dialogOpen, false)
        onAllDialogsClosed()
    }

}
