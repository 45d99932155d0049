/*
 * Holds an error's optional message and numeric code, each null when absent.
 */
package io.zaltabex.data.firestore.model

import kotlinx.serialization.Serializable

@Serializable
data class FirestoreErrorDetail(
    val message: String? = null,
    val code: Int? = null
)
