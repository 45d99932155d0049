package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.GitStatus
import io.zaltabex.domain.git.model.OpenRepoResult

open class OpenGitRepoUseCase(
    private val repository: IGitRepository,
) : UseCaseInOut<String, OpenRepoResult>() {

    /**
     * Only a blank path or a failed open or init throws. Later reads fall back to empty defaults,
     * and a failed one-entry log read makes hasExistingCommits false.
     */
    override val block: suspend (String) -> OpenRepoResult = { path ->
        // A blank path would open the process's working folder.
        require(path.isNotBlank()) { "No hay carpeta de repositorio" }
        repository.openOrInit(path).getOrThrow()
        OpenRepoResult(
            currentBranch = repository.currentBranch,
            status = repository.getStatus().getOrDefault(GitStatus()),
            log = repository.getLog().getOrDefault(emptyList()),
            branches = repository.getBranches().getOrDefault(emptyList()),
            hasExistingCommits = repository.getLog(limit = 1).getOrNull()?.isNotEmpty() == true,
        )
    }
}
