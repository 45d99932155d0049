/*
 * Shares live cursor positions and canvas content edits between collaborators over a Supabase
 * Realtime broadcast channel for one project and screen. Every observer and broadcaster goes
 * through ensureChannel, which holds a single shared channel under a mutex and replaces it when
 * the topic changes. Asking for a different screen therefore unsubscribes the channel that other
 * flows may still be reading. Cursor observation keeps the latest broadcast per user, drops the
 * local user and entries older than the TTL, and re-emits the whole list on each update and on a
 * timer. leaveChannel clears the shared state and unsubscribes in the background scope.
 */
package io.zaltabex.data.repository

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.contentsync.model.ContentChangeBroadcastRequest
import io.zaltabex.domain.contentsync.model.ContentChangeEvent
import io.zaltabex.domain.presence.interfaces.PresenceRepository
import io.zaltabex.domain.presence.model.CursorBroadcastRequest
import io.zaltabex.domain.presence.model.RemoteCursor
import io.zaltabex.logger.DBLogger
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.broadcast
import io.github.jan.supabase.realtime.broadcastFlow
import io.github.jan.supabase.realtime.channel
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val CURSOR_EVENT = "cursor_position"
private const val CONTENT_CHANGE_EVENT = "content_change"
/**
 * Together with the TTL, a silent cursor can remain visible for up to roughly 10 seconds: 8
 * seconds of TTL plus one 2-second tick.
 */
private const val EXPIRY_TICK_MILLIS = 2_000L

// Cursors not updated within this window are dropped from the emitted list.
private const val CURSOR_TTL_MILLIS = 8_000L

/**
 * Cursor and content events share one topic per project and screen pair, e.g. project "p1" and
 * screen "s2" give "presence:project:p1:screen:s2".
 */
private fun channelTopic(projectId: String, canvasEditableId: String): String =
    "presence:project:$projectId:screen:$canvasEditableId"

class PresenceRepositoryImpl(
    private val realtimeClient: SupabaseClient,
    private val currentUser: KMAuthUser?,
    private val userColorHex: String,
) : PresenceRepository {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The current channel and its topic are compared in ensureChannel to choose between reusing
     * and replacing the channel.
     */
    private var activeChannel: RealtimeChannel? = null
    private var activeChannelTopic: String? = null

    // Cursor and content flows start together; one at a time builds or re-subscribes the channel,
    // so the channel is joined once.
    private val channelMutex = Mutex()

    override fun observeRemoteCursors(
        projectId: String,
        canvasEditableId: String,
    ): Flow<List<RemoteCursor>> = channelFlow {
        val channel = ensureChannel(projectId, canvasEditableId)
        // Keyed by userId, so a user's newer broadcast overwrites the older one; each collector of
        // this flow builds its own map.
        val cursorRecords = mutableMapOf<String, CursorPresenceState>()

        suspend fun emitCurrent() {
            val now = Clock.System.now().toEpochMilliseconds()
            // Example: an entry updated at 1_000 is removed at now 9_500, since 8_500 > 8_000; at
            // exactly 8_000 ms old it is kept.
            cursorRecords.entries.removeAll { now - it.value.updatedAtMillis > CURSOR_TTL_MILLIS }
            send(cursorRecords.values.map { it.toRemoteCursor() })
        }

        launch {
            channel.broadcastFlow<CursorPresenceState>(event = CURSOR_EVENT).collect { cursor ->
                if (cursor.userId.isBlank() || cursor.userId == currentUser?.id) return@collect
                // Blank ids and the local user's own echoed broadcasts were skipped just above.
                cursorRecords[cursor.userId] = cursor
                emitCurrent()
            }
        }

        // Periodically re-emits so that stale cursors disappear even without new broadcasts.
        launch {
            while (isActive) {
                delay(EXPIRY_TICK_MILLIS)
                emitCurrent()
            }
        }

        // Suspends until the collector cancels, which also cancels both launched loops; the shared
        // channel stays subscribed.
        awaitClose()
    }

    /**
     * The display name falls back to email when the name is null or blank; with no signed-in user
     * the userId is empty, which receivers discard through their blank-id check.
     */
    override suspend fun broadcastCursorPosition(request: CursorBroadcastRequest) {
        val channel = ensureChannel(request.projectId, request.canvasEditableId)
        channel.broadcast(
            event = CURSOR_EVENT,
            message = CursorPresenceState(
                userId = currentUser?.id.orEmpty(),
                displayName = currentUser?.name?.takeIf { it.isNotBlank() }
                    ?: currentUser?.email.orEmpty(),
                photoUrl = currentUser?.profilePicUrl,
                colorHex = userColorHex,
                x = request.x,
                y = request.y,
                updatedAtMillis = Clock.System.now().toEpochMilliseconds(),
            ),
        )
    }

    override fun observeContentChanges(
        projectId: String,
        canvasEditableId: String,
    ): Flow<ContentChangeEvent> = flow {
        val channel = ensureChannel(projectId, canvasEditableId)
        // The local user's own edits are filtered out by senderId, mirroring the cursor filter.
        val changeFlow = channel
            .broadcastFlow<ContentChangeEvent>(event = CONTENT_CHANGE_EVENT)
            .filter { it.senderId != currentUser?.id }

        emitAll(changeFlow)
    }

    override suspend fun broadcastContentChange(request: ContentChangeBroadcastRequest) {
        val channel = ensureChannel(request.projectId, request.event.canvasEditableId)
        channel.broadcast(
            event = CONTENT_CHANGE_EVENT,
            message = request.event,
        )
    }

    override suspend fun leaveChannel() {
        // Returns early when no channel has been joined.
        val channel = activeChannel ?: return
        activeChannel = null
        activeChannelTopic = null
        // Unsubscribing runs in the repository scope so the caller does not wait on it, and any
        // failure is swallowed.
        scope.launch { runCatching { channel.unsubscribe() } }
    }

    private suspend fun ensureChannel(projectId: String, canvasEditableId: String): RealtimeChannel = channelMutex.withLock {
        val topic = channelTopic(projectId, canvasEditableId)
        val current = activeChannel
        if (current != null && activeChannelTopic == topic) {
            // For the same topic, a channel that has fallen to UNSUBSCRIBED is re-subscribed
            // instead of a duplicate being created.
            if (current.status.value == RealtimeChannel.Status.UNSUBSCRIBED) {
                current.subscribe()
            }
            return@withLock current
        }

        // A topic switch retires the single shared channel; flows still collecting from it stop
        // receiving once it unsubscribes.
        current?.let { oldChannel ->
            scope.launch { runCatching { oldChannel.unsubscribe() } }
        }

        val channel = realtimeClient.channel(topic) {
            broadcast {}
        }
        activeChannel = channel
        activeChannelTopic = topic

        // A failed subscribe is only logged, and the channel is still stored and returned. A later
        // call for the same topic retries when the status is UNSUBSCRIBED.
        try {
            channel.subscribe()
        } catch (e: Exception) {
            DBLogger.w(e) { "Failed to subscribe to presence channel $topic" }
        }

        channel
    }

    /**
     * Maps the broadcast record to the domain model, carrying updatedAtMillis into
     * lastUpdatedAtMillis.
     */
    private fun CursorPresenceState.toRemoteCursor(): RemoteCursor = RemoteCursor(
        userId = userId,
        displayName = displayName,
        photoUrl = photoUrl,
        colorHex = colorHex,
        x = x,
        y = y,
        lastUpdatedAtMillis = updatedAtMillis,
    )
}
