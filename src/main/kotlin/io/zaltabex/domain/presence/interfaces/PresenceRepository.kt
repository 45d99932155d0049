package io.zaltabex.domain.presence.interfaces

import io.zaltabex.domain.contentsync.model.ContentChangeBroadcastRequest
import io.zaltabex.domain.contentsync.model.ContentChangeEvent
import io.zaltabex.domain.presence.model.CursorBroadcastRequest
import io.zaltabex.domain.presence.model.RemoteCursor
import kotlinx.coroutines.flow.Flow

/**
 * Contract used by the domain layer to publish and observe remote cursor presence and content changes.
 */
interface PresenceRepository {
    /**
     * Emits remote cursor positions for a project/canvas channel.
     */
    fun observeRemoteCursors(projectId: String, canvasEditableId: String): Flow<List<RemoteCursor>>

    /**
     * Broadcasts a cursor position.
     */
    suspend fun broadcastCursorPosition(request: CursorBroadcastRequest)

    /**
     * Leaves the current channel.
     */
    suspend fun leaveChannel()

    /**
     * Emits content change events for a project/canvas channel.
     */
    fun observeContentChanges(projectId: String, canvasEditableId: String): Flow<ContentChangeEvent>

    /**
     * Broadcasts a content change.
     */
    suspend fun broadcastContentChange(request: ContentChangeBroadcastRequest)
}
