/*
 * Regenerates the project's code into the repository directory, then commits through the use cases
 * and updates state from the result. The commit is requested only after generation returns, so it
 * runs after the files are written. A generation failure clears isLoading and returns before any
 * commit is attempted. A successful commit clears the message, stores the new status and refreshes
 * the log.
 */
package io.zaltabex.presentation.git.viewmodel

import io.zaltabex.appbuilder.AppRunner
import io.zaltabex.domain.Resource
import io.zaltabex.domain.git.model.CommitRequest
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.useroperation.OperationHistory

internal suspend fun GitManagerViewModel.commit(project: Project?, s: GitManagerContract.State) {
    // Generar código en repoPath si hay proyecto
    if (project != null && s.repoPath.isNotBlank()) {
        showMessage("Generando código...")
        // AppRunner.platformHolder is shared global state and must hold this project's value
        // before generateProjectToDirectory runs.
        AppRunner.platformHolder = project.platformHolder
        try {
            AppRunner.generateProjectToDirectory(
                project                   = project,
                generatedCode             = project.generateCode(),
                generatedPath             = s.repoPath,
                packageName               = project.packageName,
                projectName               = project.name,
                copyInstructions          = project.generateCopyInstructions(),
                copyDirectoryInstructions = emptyMap(),
                writeFileInstructions     = project.generateWriteFileInstructions(),
                firebaseAppInfo           = project.firebaseAppInfoHolder.firebaseAppInfo
            )
        } catch (e: Throwable) {
            showMessage("Error generando código: ${e.message}")
            setState { it.copy(isLoading = false) }
            return
        }
    }
    // The commit runs even when project is null or repoPath is blank; only code generation is
    // skipped then.
    collect(
        useCases.commit(
            CommitRequest(
                message = s.commitMessage,
                authorName = s.authorName,
                authorEmail = s.authorEmail
            )
        )
    ) { result ->
        when (result) {
            is Resource.Success -> {
                // Records the history size at this commit in lastCommittedOpCount.
                val newOpCount = OperationHistory.operationList.size
                setState { it.copy(isLoading = false, status = result.data.status, commitMessage = "", lastCommittedOpCount = newOpCount) }
                // take(7) shows at most the first seven characters of the hash; a shorter hash is
                // shown whole.
                showMessage("✓ Commit ${result.data.hash.take(7)} creado")
                refreshLog()
            }
            is Resource.Error -> {
                setState { it.copy(isLoading = false) }
                // Falls back to a fixed text when the exception carries no message.
                showMessage(result.exception.message ?: "Error al hacer commit")
            }
        }
    }
}
