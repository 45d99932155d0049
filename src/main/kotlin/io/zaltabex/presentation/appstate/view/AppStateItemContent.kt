/*
 * Renders one lazy-list row: invoke takes the item at the given index as an AppState and passes
 * it, along with the project and the update callbacks, to AppStateDetailRow.
 */
package io.zaltabex.presentation.appstate.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.state.AppState

internal class AppStateItemContent(
    private val items: List<Any?>,
    private val project: Project,
    private val onAppStateUpdated: (AppState<*>) -> Unit,
    private val onDataTypeListDefaultValueUpdated: (Any?, Any?) -> Unit,
    private val appStateToBeDeleted: MutableState<AppState<*>?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Any item that is not an AppState, null included, makes this cast throw.
        val appState = items[index] as AppState<*>
        // Remembered without keys, so every recomposition reuses the setter built around the first
        // holder passed in.
        val onDelete = remember { AppStateToBeDeletedSetter(appStateToBeDeleted) }
        AppStateDetailRow(
            project = project,
            appState = appState,
            onAppStateUpdated = onAppStateUpdated,
            onDelete = onDelete,
            onDataTypeListDefaultValueUpdated = onDataTypeListDefaultValueUpdated,
        )
    }
}
