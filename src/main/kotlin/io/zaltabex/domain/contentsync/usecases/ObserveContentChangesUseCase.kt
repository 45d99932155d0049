/*
 * Wraps the presence repository's content change stream so callers can observe one project and
 * canvas channel by invoking the use case directly.
 */
package io.zaltabex.domain.contentsync.usecases

import io.zaltabex.domain.contentsync.model.ContentChangeEvent
import io.zaltabex.domain.presence.interfaces.PresenceRepository
import kotlinx.coroutines.flow.Flow

/**
 * Use case that observes content changes for a project/canvas channel.
 */
open class ObserveContentChangesUseCase(
    private val repository: PresenceRepository
) {
    /**
     * Returns the repository's Flow as is, with no filtering or mapping.
     */
    open operator fun invoke(
        projectId: String,
        canvasEditableId: String
    ): Flow<ContentChangeEvent> = repository.observeContentChanges(
        projectId = projectId,
        canvasEditableId = canvasEditableId
    )
}
