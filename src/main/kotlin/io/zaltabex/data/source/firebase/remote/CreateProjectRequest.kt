/*
 * Serializable JSON body for creating a project; parent is left out of the output whenever it is
 * null.
 */
package io.zaltabex.data.source.firebase.remote

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class CreateProjectRequest(
    val projectId: String,
    val displayName: String,
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val parent: String? = null,
)
