/*
 * Draws one lazy-grid cell by looking up the item at the given index and showing it as a
 * ProjectGridCard. A click on the card reports that project back through onProjectClick.
 */
package io.zaltabex.presentation.dashboard.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.top.viewmodel.TopScreenViewModel

class ProjectsGridItemContent(
    private val items: List<Any?>,
    private val ownProjectIds: Set<String>,
    private val viewModel: TopScreenViewModel,
    private val onProjectClick: (Project) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Every element of items must be a Project, because any other value makes this cast throw.
        val project = items[index] as Project
        ProjectGridCard(
            viewModel = viewModel,
            project = project,
            canFork = project.id !in ownProjectIds,
            onClickProject = { onProjectClick(project) },
        )
    }
}
