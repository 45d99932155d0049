/*
 * Bundles the project-update and data-type-operation use cases for the data type editor.
 */
package io.zaltabex.domain.datatype.usecases

import io.zaltabex.domain.project.UpdateProjectUseCase

data class DataTypeEditorUseCases(
    val updateProject: UpdateProjectUseCase,
    val dataTypeOperation: DataTypeOperationUseCase
)
