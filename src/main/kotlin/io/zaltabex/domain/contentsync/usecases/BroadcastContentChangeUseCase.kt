package io.zaltabex.domain.contentsync.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.contentsync.model.ContentChangeBroadcastRequest
import io.zaltabex.domain.presence.interfaces.PresenceRepository

/**
 * Use case that broadcasts an editable content change through the presence repository.
 */
open class BroadcastContentChangeUseCase(
    private val repository: PresenceRepository
) : UseCaseIn<ContentChangeBroadcastRequest>() {
    /**
     * The getter builds a new lambda on each read and passes the request to the repository
     * unchanged, with no checks.
     */
    override val block: suspend (ContentChangeBroadcastRequest) -> Unit
        get() = {
            repository.broadcastContentChange(it)
        }
}
