package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitRepository

/**
 * Reads `project.yaml` as last committed on the given branch; a missing branch or file throws.
 */
open class ReadProjectInBranchUseCase(
    private val repository: IGitRepository,
) : UseCaseInOut<String, String?>() {
    override val block: suspend (String) -> String? = { branch ->
        repository.readFileInBranch(branch, "project.yaml").getOrThrow()
    }
}
