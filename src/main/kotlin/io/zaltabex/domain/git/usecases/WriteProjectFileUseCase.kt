/*
 * Writes the request's YAML content into the project file of the repository at the given path,
 * rethrowing any write failure.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.WriteProjectFileRequest

open class WriteProjectFileUseCase(
    private val repository: IGitRepository,
) : UseCaseIn<WriteProjectFileRequest>() {
    override val block: suspend (WriteProjectFileRequest) -> Unit = { request ->
        repository.writeProjectFile(request.repoPath, request.yamlContent).getOrThrow()
    }
}
