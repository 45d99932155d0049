package io.zaltabex.presentation.view.organisms.propertyeditor

import androidx.compose.runtime.MutableState

/** Opens ([state] = true) or closes a dialog whose visibility [dialogOpen] holds. */
fun setDialogOpen(dialogOpen: MutableState<Boolean>, state: Boolean) {
    dialogOpen.value = state
}
