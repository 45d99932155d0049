/*
 * Groups the project update, string translation and string resource operation use cases into one
 * value for the string editor.
 */
package io.zaltabex.domain.stringeditor.usecases

import io.zaltabex.domain.ai.TranslateStringsUseCase
import io.zaltabex.domain.project.UpdateProjectUseCase

data class StringEditorUseCases(
    val updateProject: UpdateProjectUseCase,
    val translateStrings: TranslateStringsUseCase,
    val stringResourceOperation: StringResourceOperationUseCase
)
