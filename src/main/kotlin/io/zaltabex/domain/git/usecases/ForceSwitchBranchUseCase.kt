/*
 * Switches to a branch and throws away uncommitted changes, then reads the state after the switch
 * into a SwitchBranchResult: the current branch, the log, the branch list and the working tree's
 * project.yaml. A failed read of the log or branches gives an empty list, and a failed file read
 * gives null.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.SwitchBranchResult

open class ForceSwitchBranchUseCase(
    private val repository: IGitRepository,
) : UseCaseInOut<String, SwitchBranchResult>() {
    /**
     * Discards the uncommitted changes and switches; only a failed switch throws.
     */
    override val block: suspend (String) -> SwitchBranchResult = { branchName ->
        repository.forceSwitchBranch(branchName).getOrThrow()
        SwitchBranchResult(
            repository.currentBranch,
            repository.getLog().getOrDefault(emptyList()),
            repository.getBranches().getOrDefault(emptyList()),
            repository.readFileContent("project.yaml").getOrNull(),
        )
    }
}
