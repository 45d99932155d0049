/*
 * A remote user's cursor: identity, display name, optional photo, color and position.
 */
package io.zaltabex.domain.presence.model

data class RemoteCursor(
    val userId: String,
    val displayName: String,
    val photoUrl: String?,
    val colorHex: String,
    val x: Float,
    val y: Float,
    val lastUpdatedAtMillis: Long
)
