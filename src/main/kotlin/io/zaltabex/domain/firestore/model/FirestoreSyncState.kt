/*
 * Sync status in four states, where only Syncing and Error carry a message string.
 */
package io.zaltabex.domain.firestore.model

sealed class FirestoreSyncState {
    data object Idle : FirestoreSyncState()
    data class Syncing(val message: String) : FirestoreSyncState()
    data object Synced : FirestoreSyncState()
    data class Error(val message: String) : FirestoreSyncState()
}
