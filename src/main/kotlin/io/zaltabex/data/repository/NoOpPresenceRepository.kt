package io.zaltabex.data.repository

import io.zaltabex.domain.contentsync.model.ContentChangeBroadcastRequest
import io.zaltabex.domain.contentsync.model.ContentChangeEvent
import io.zaltabex.domain.presence.interfaces.PresenceRepository
import io.zaltabex.domain.presence.model.CursorBroadcastRequest
import io.zaltabex.domain.presence.model.RemoteCursor

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

/**
 * No-op [PresenceRepository] used when Supabase is not configured.
 *
 * All write operations are silent no-ops. Cursor observation emits a single empty
 * list and content-change observation emits nothing.
 */
class NoOpPresenceRepository : PresenceRepository {

    /**
     * Emits one empty list and then completes, so collectors get an initial state of no remote
     * cursors instead of waiting forever.
     */
    override fun observeRemoteCursors(
        projectId: String,
        canvasEditableId: String,
    ): Flow<List<RemoteCursor>> = flowOf(emptyList())

    override suspend fun broadcastCursorPosition(request: CursorBroadcastRequest) = Unit

    override suspend fun leaveChannel() = Unit

    /**
     * Completes at once without emitting, so no content change is ever delivered.
     */
    override fun observeContentChanges(
        projectId: String,
        canvasEditableId: String,
    ): Flow<ContentChangeEvent> = emptyFlow()

    /**
     * Writes are dropped silently, so callers need no separate path for the unconfigured case.
     */
    override suspend fun broadcastContentChange(request: ContentChangeBroadcastRequest) = Unit
}
