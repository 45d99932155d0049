package io.zaltabex.domain.project.model

import io.zaltabex.domain.model.project.Project

data class CreateProjectRequest(
    val projectName: String,
    val packageName: String,
)

/** [source] names the editor that made the change, for the activity log. */
data class UpdateProjectRequest(
    val project: Project,
    val syncWithCloud: Boolean = true,
    val source: String = "",
)
