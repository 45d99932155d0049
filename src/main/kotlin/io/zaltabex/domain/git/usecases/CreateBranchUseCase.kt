/*
 * Creates a branch from a non-blank name, then returns the repository's branch list; a failed
 * creation throws, while a failed listing yields an empty list.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.BranchInfo

open class CreateBranchUseCase(private val repository: IGitRepository) : UseCaseInOut<String, List<BranchInfo>>() {

    override val block: suspend (String) -> List<BranchInfo> = { branchName ->
        require(branchName.isNotBlank()) { "Escribe el nombre de la rama" }

        repository.createBranch(branchName).getOrThrow()
        repository.getBranches().getOrDefault(emptyList())
    }
}
