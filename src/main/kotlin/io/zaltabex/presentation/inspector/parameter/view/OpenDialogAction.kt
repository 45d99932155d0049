/*
 * Opens a dialog as a no-argument callback by setting the shared dialogOpenState flag to true
 * through setDialogOpen.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.runtime.MutableState
import io.zaltabex.presentation.view.organisms.propertyeditor.setDialogOpen

private class OpenDialogAction(
    private val dialogOpenState: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() = setDialogOpen(dialogOpenState, state = true)
}
