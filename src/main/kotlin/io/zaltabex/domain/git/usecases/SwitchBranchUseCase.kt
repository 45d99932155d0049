/*
 * Switches the repository to a named branch, then gathers the new current branch, commit log,
 * branch list and project.yaml contents into one SwitchBranchResult.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.SwitchBranchResult

open class SwitchBranchUseCase(
    private val repository: IGitRepository,
) : UseCaseInOut<String, SwitchBranchResult>() {
    /**
     * Only the switch can fail the call, and it does so before anything is read; failed log or
     * branch reads become empty lists, and an unreadable project.yaml becomes null.
     */
    override val block: suspend (String) -> SwitchBranchResult = { branchName ->
        repository.switchBranch(branchName).getOrThrow()
        val currentBranch = repository.currentBranch
        val log = repository.getLog().getOrDefault(emptyList())
        val branches = repository.getBranches().getOrDefault(emptyList())
        SwitchBranchResult(currentBranch, log, branches, repository.readFileContent("project.yaml").getOrNull())
    }
}
