/*
 * Pairs a project with an API definition as one request value.
 */
package io.zaltabex.domain.apicall.model

import io.zaltabex.domain.model.apieditor.ApiDefinition
import io.zaltabex.domain.model.project.Project

data class SyncApiDataTypeRequest(
    val project: Project,
    val apiDefinition: ApiDefinition,
)
