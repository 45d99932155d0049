/*
 * Serializable page of GcpProject entries; absent JSON fields become an empty list or null.
 */
package io.zaltabex.domain.firebase.model

import kotlinx.serialization.Serializable

@Serializable
data class ListProjectsResponse(
    val projects: List<GcpProject> = emptyList(),
    val nextPageToken: String? = null,
)
