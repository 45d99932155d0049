/*
 * Serializable snapshot of one user's cursor presence: identity, colour, pointer position and
 * update time in milliseconds.
 */
package io.zaltabex.data.repository

import kotlinx.serialization.Serializable

@Serializable
internal data class CursorPresenceState(
  val userId: String,
  val displayName: String,
  val photoUrl: String? = null,
  val colorHex: String,
  val x: Float,
  val y: Float,
  val updatedAtMillis: Long,
)
