package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.StashAndSwitchRequest
import io.zaltabex.domain.git.model.SwitchBranchResult

open class StashAndSwitchUseCase(
    private val repository: IGitRepository,
) : UseCaseInOut<StashAndSwitchRequest, SwitchBranchResult>() {
    /**
     * Only a failed stash or switch throws. The result carries the working tree's project.yaml,
     * with the stash applied when asked.
     */
    override val block: suspend (StashAndSwitchRequest) -> SwitchBranchResult = { request ->
        repository.stashAndSwitch(request.branch, request.applyStashAfter).getOrThrow()
        SwitchBranchResult(
            repository.currentBranch,
            repository.getLog().getOrDefault(emptyList()),
            repository.getBranches().getOrDefault(emptyList()),
            repository.readFileContent("project.yaml").getOrNull(),
        )
    }
}
