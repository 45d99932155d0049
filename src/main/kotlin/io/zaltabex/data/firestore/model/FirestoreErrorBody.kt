/*
 * Wraps an optional error detail, which is null when the response has no error object.
 */
package io.zaltabex.data.firestore.model

import kotlinx.serialization.Serializable

@Serializable
data class FirestoreErrorBody(val error: FirestoreErrorDetail? = null)
