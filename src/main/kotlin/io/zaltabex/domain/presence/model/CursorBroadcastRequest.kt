/*
 * Holds a cursor position to broadcast within one project's canvas channel.
 */
package io.zaltabex.domain.presence.model

data class CursorBroadcastRequest(
    val projectId: String,
    val canvasEditableId: String,
    val x: Float,
    val y: Float
)
