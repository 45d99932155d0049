/*
 * Broadcasts the local user's cursor by passing each CursorBroadcastRequest unchanged to the
 * PresenceRepository.
 */
package io.zaltabex.domain.presence.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.presence.interfaces.PresenceRepository
import io.zaltabex.domain.presence.model.CursorBroadcastRequest

/**
 * Use case for broadcasting the local user's cursor position.
 */
open class BroadcastCursorPositionUseCase(private val repository: PresenceRepository) :
    UseCaseIn<CursorBroadcastRequest>() {
    /**
     * The request goes straight through, with no checks or transformation at this level.
     */
    override val block: suspend (CursorBroadcastRequest) -> Unit = { request ->
        repository.broadcastCursorPosition(request)
    }
}
