package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.GitStatus
import io.zaltabex.domain.git.model.RestoreResult

open class RestoreToCommitUseCase(
    private val repository: IGitRepository,
) : UseCaseInOut<String, RestoreResult>() {

    /**
     * Only a failed checkout throws. project.yaml is read after it, so restoredYaml reflects
     * the restored commit, or null if unreadable.
     */
    override val block: suspend (String) -> RestoreResult = { hash ->
        repository.checkoutCommit(hash).getOrThrow()
        val yamlAfter = repository.readFileContent("project.yaml").getOrNull()
        RestoreResult(
            restoredYaml = yamlAfter,
            status = repository.getStatus().getOrDefault(GitStatus()),
            log = repository.getLog().getOrDefault(emptyList()),
        )
    }
}
