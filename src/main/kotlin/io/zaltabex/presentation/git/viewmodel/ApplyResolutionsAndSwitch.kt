/*
 * Builds the resolved project from the conflict diff and serializes it to YAML. If there is a
 * repository path, it writes that YAML into the repository before asking the use cases to switch
 * to the conflict's target branch. Both failure paths clear isLoading and show the exception
 * message. On success, the new current branch and the written YAML are stored together in state.
 */
package io.zaltabex.presentation.git.viewmodel

import io.zaltabex.domain.Resource
import io.zaltabex.domain.git.model.BranchConflictState
import io.zaltabex.domain.git.model.SemanticProjectDiff
import io.zaltabex.domain.git.model.WriteProjectFileRequest
import io.zaltabex.domain.git.model.buildResolvedProject
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.serialize
import kotlinx.coroutines.flow.first

private suspend fun GitManagerViewModel.applyResolutionsAndSwitch(
    ours: Project,
    diff: SemanticProjectDiff,
    theirs: Project,
    conflict: BranchConflictState
) {
    val resolved = buildResolvedProject(ours, diff, ours, theirs)
    val yaml = resolved.serialize()
    val path = currentState.repoPath
    // A blank repoPath skips the write entirely, yet the branch switch below still runs.
    if (path.isNotBlank()) {
        // first() waits for the write's first emission before switching; an error result
        // stops the switch.
        val writeResult = useCases.writeProjectFile(WriteProjectFileRequest(repoPath = path, yamlContent = yaml)).first()
        if (writeResult is Resource.Error) {
            setState { it.copy(isLoading = false) }
            showMessage("Error al aplicar resolución: ${writeResult.exception.message}")
            return
        }
    }
    collect(useCases.switchBranch(conflict.targetBranch)) { result ->
        when (result) {
            is Resource.Success -> {
                // restoredProjectYaml receives the YAML serialized before the switch, not anything
                // read back from the target branch.
                setState { it.copy(isLoading = false, currentBranch = result.data.currentBranch, restoredProjectYaml = yaml) }
                showMessage("✓ Conflictos resueltos y cambiado a '${conflict.targetBranch}'")
            }
            is Resource.Error -> {
                setState { it.copy(isLoading = false) }
                showMessage("Error al aplicar resolución: ${result.exception.message}")
            }
        }
    }
}
