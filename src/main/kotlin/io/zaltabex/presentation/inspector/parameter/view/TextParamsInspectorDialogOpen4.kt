/*
 * Callable with no arguments that sets the shared dialogOpen state to true through setDialogOpen
 * when invoked.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.runtime.MutableState
import io.zaltabex.presentation.view.organisms.propertyeditor.setDialogOpen

class TextParamsInspectorDialogOpen4(private val dialogOpen: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setDialogOpen(dialogOpen, true)
}
