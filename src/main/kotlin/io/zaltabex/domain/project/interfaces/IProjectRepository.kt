package io.zaltabex.domain.project.interfaces

import io.zaltabex.domain.model.project.Project
import kotlinx.coroutines.flow.Flow

/** The projects' store, as the editor sees it. */
interface IProjectRepository {
    /** The project being edited (the one loaded or saved last), then each one after it; null before any. */
    val editingProject: Flow<Project?>
}
