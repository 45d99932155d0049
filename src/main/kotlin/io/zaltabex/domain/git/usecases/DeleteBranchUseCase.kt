/*
 * Deletes the named branch, forced or plain according to the request flag, then returns the
 * current branch list.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.BranchInfo
import io.zaltabex.domain.git.model.DeleteBranchRequest

open class DeleteBranchUseCase(private val repository: IGitRepository) : UseCaseInOut<DeleteBranchRequest, List<BranchInfo>>() {

    override val block: suspend (DeleteBranchRequest) -> List<BranchInfo> = { request ->
        if (request.force) {
            repository.forceDeleteBranch(request.name).getOrThrow()
        } else {
            repository.deleteBranch(request.name).getOrThrow()
        }

        repository.getBranches().getOrDefault(emptyList())
    }
}
