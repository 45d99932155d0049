/*
 * Serializable error with a numeric code and a message, both optional when decoding.
 */
package io.zaltabex.domain.firebase.model

import kotlinx.serialization.Serializable

@Serializable
data class FirebaseOperationError(
    val code: Int = 0,
    val message: String = ""
)
