package io.zaltabex.data.repository

private const val CURSOR_BROADCAST_EVENT = "cursor_position"

/** How long a cursor can go without an update before it's considered gone. */
private const val CURSOR_STALE_AFTER_MILLIS = 8_000L

/** How often to sweep for stale cursors. */
private const val CURSOR_PRUNE_INTERVAL_MILLIS = 2_000L

private const val CONTENT_CHANGE_BROADCAST_EVENT = "content_change"

/**
 * Each project and screen pair gets its own topic, e.g. "presence:project:p1:screen:s2", so
 * screens are kept apart even within one project.
 */
private fun channelTopic(projectId: String, canvasEditableId: String): String =
    "presence:project:$projectId:screen:$canvasEditableId"
