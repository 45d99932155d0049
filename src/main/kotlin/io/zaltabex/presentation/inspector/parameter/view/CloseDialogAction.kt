/*
 * Closes a dialog as a no-argument callback: it first sets the shared dialogOpenState flag to
 * false through setDialogOpen, then calls onAllDialogsClosed.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.runtime.MutableState
import io.zaltabex.presentation.view.organisms.propertyeditor.setDialogOpen

private class CloseDialogAction(
    private val onAllDialogsClosed: () -> Unit,
    private val dialogOpenState: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() = run {
        setDialogOpen(dialogOpenState, state = false)
        onAllDialogsClosed()
    }
}
