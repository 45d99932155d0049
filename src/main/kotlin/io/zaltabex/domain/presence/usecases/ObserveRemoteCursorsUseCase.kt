/*
 * Streams remote cursor lists by returning the repository's Flow directly, without a base class.
 */
package io.zaltabex.domain.presence.usecases

import io.zaltabex.domain.presence.interfaces.PresenceRepository
import io.zaltabex.domain.presence.model.RemoteCursor
import kotlinx.coroutines.flow.Flow

/**
 * Use case for observing remote users' cursor positions.
 */
open class ObserveRemoteCursorsUseCase(private val repository: PresenceRepository) {
    /**
     * Both ids are forwarded unchanged; this is not suspend, and collecting the Flow is left to
     * the caller.
     */
    open operator fun invoke(
        projectId: String,
        canvasEditableId: String,
    ): Flow<List<RemoteCursor>> =
        repository.observeRemoteCursors(projectId, canvasEditableId)
}
