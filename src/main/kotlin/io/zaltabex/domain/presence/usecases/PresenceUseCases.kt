package io.zaltabex.domain.presence.usecases

import io.zaltabex.domain.contentsync.usecases.BroadcastContentChangeUseCase
import io.zaltabex.domain.contentsync.usecases.ObserveContentChangesUseCase

/**
 * Aggregation of all presence, collaboration, and realtime content-sync use cases.
 */
data class PresenceUseCases(
    // Presence
    val observeRemoteCursors: ObserveRemoteCursorsUseCase,
    val broadcastCursorPosition: BroadcastCursorPositionUseCase,
    val leavePresenceChannel: LeavePresenceChannelUseCase,
    // Content sync (real-time collaborative editing)
    val observeContentChanges: ObserveContentChangesUseCase,
    val broadcastContentChange: BroadcastContentChangeUseCase,
)
