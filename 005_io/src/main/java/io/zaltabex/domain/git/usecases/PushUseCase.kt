package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.PushRequest

open class PushUseCase(
    private val repository: IGitRepository,
) : UseCaseIn<PushRequest>() {

    /**
     * A blank URL or token throws IllegalArgumentException before any push; with both blank, the
     * URL message wins.
     */
    override val block: suspend (PushRequest) -> Unit = { request ->
        require(request.remoteUrl.isNotBlank()) { "Selecciona un repositorio primero" }
        require(request.token.isNotBlank()) { "Conecta tu cuenta primero" }
        repository.push(url = request.remoteUrl, token = request.token).getOrThrow()
    }
}
