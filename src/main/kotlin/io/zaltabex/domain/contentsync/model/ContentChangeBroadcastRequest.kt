/*
 * Pairs a content change event with the project it is broadcast under.
 */
package io.zaltabex.domain.contentsync.model

data class ContentChangeBroadcastRequest(
    val projectId: String,
    val event: ContentChangeEvent
)
