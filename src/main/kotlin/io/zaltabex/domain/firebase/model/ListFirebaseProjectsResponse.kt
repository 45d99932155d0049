/*
 * Serializable page of Firebase projects; missing fields decode to an empty list and null.
 */
package io.zaltabex.domain.firebase.model

import kotlinx.serialization.Serializable

@Serializable
data class ListFirebaseProjectsResponse(
    val results: List<FirebaseProject> = emptyList(),
    val nextPageToken: String? = null,
)
