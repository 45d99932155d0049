package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.PushRequest

open class PushUseCase(
    private val repository: IGitRepository,
) : UseCaseIn<PushRequest>() {

    /**
     * A blank URL, or a blank token for a remote that isn't local, throws IllegalArgumentException
     * before any push; with both blank, the URL message wins.
     */
    override val block: suspend (PushRequest) -> Unit = { request ->
        require(request.remoteUrl.isNotBlank()) { "Selecciona un repositorio primero" }
        // A remote on this machine (a path or file:// URL) needs no account.
        val isLocal = !request.remoteUrl.contains("://") || request.remoteUrl.startsWith("file:")
        require(isLocal || request.token.isNotBlank()) { "Conecta tu cuenta primero" }
        repository.push(remoteUrl = request.remoteUrl, token = request.token, provider = request.provider).getOrThrow()
    }
}
