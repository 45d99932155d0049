/*
 * Stages all changes, commits them under a resolved author, then reads the repository status, so
 * the caller gets the new hash together with the resulting status.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.CommitRequest
import io.zaltabex.domain.git.model.CommitResult
import io.zaltabex.domain.git.model.GitStatus

open class CommitUseCase(private val repository: IGitRepository) : UseCaseInOut<CommitRequest, CommitResult>() {

    override val block: suspend (CommitRequest) -> CommitResult = { request ->
        require(request.message.isNotBlank()) { "Escribe un mensaje de commit" }

        repository.stageAll().getOrThrow()

        val authorName = request.authorName.ifBlank { "ZaltaBex User" }
        val authorEmail = request.authorEmail.ifBlank {
            "${authorName.replace(" ", "").lowercase()}@zaltabex.local"
        }

        val hash = repository.commit(
            message = request.message,
            authorName = authorName,
            authorEmail = authorEmail
        ).getOrThrow()

        // A failed status read does not fail the commit; an empty status is reported instead
        val status = repository.getStatus()
            .getOrDefault(GitStatus())

        CommitResult(
            hash = hash,
            status = status
        )
    }
}
