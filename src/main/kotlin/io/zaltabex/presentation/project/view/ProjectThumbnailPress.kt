/*
 * Reports the project as selected on each pointer event where a pointer is down.
 */
package io.zaltabex.presentation.project.view

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import io.zaltabex.domain.model.project.Project

private suspend fun AwaitPointerEventScope.handleProjectPress(
    project: Project,
    onProjectSelected: (Project) -> Unit
) {
    while (true) {
        val event = awaitPointerEvent()
        if (event.changes.any { it.pressed }) {
            onProjectSelected(project)
            // Marks every change consumed so handlers that check consumption skip this press.
            event.changes.forEach { it.consume() }
        }
    }
}
