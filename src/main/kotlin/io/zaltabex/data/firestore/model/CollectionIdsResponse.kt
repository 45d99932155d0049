/*
 * Deserializes a list of collection IDs, empty when the field is missing.
 */
package io.zaltabex.data.firestore.model

import kotlinx.serialization.Serializable

@Serializable
data class CollectionIdsResponse(val collectionIds: List<String> = emptyList())
