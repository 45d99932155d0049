/*
 * Serializable operation record with name, done flag and optional error; every field may be absent
 * when decoding.
 */
package io.zaltabex.domain.firebase.model

import kotlinx.serialization.Serializable

@Serializable
data class FirebaseOperation(
    val name: String = "",
    val done: Boolean = false,
    val error: FirebaseOperationError? = null
)
