/*
 * Records the given project id, opens the delete confirmation dialog and then notifies that a
 * dialog is shown, all through shared mutable state.
 */
package io.zaltabex.presentation.project.view

import androidx.compose.runtime.MutableState

private class DeleteProjectRequestHandler2(
    private val onAnyDialogIsShown: () -> Unit,
    private val projectIdToBeDeleted: MutableState<String>,
    private val deleteProjectDialogOpen: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(it: String) {
        projectIdToBeDeleted.value = it
        deleteProjectDialogOpen.value = true
        onAnyDialogIsShown()
    }
}
