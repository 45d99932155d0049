package io.zaltabex.presentation.project.view

import androidx.compose.runtime.MutableState

// Remembers which project to delete and opens the delete confirmation dialog.
private class DeleteProjectRequestHandler(
    private val onAnyDialogIsShown: () -> Unit,
    private val projectIdToBeDeleted: MutableState<String>,
    private val deleteProjectDialogOpen: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // The id is stored before the dialog opens, so the dialog reads this project.
        projectIdToBeDeleted.value = it
        deleteProjectDialogOpen.value = true
        onAnyDialogIsShown()
    }
}
