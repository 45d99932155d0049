/*
 * Holds four optional resource identifiers for a project; each defaults to null when not given.
 */
package io.zaltabex.domain.firebase.model

import kotlinx.serialization.Serializable

/**
 * With kotlinx serialization, fields missing from the input decode to their null defaults.
 */
@Serializable
data class FirebaseProjectResources(
    val hostingSite: String? = null,
    val realtimeDatabaseInstance: String? = null,
    val storageBucket: String? = null,
    val locationId: String? = null,
)
