package io.zaltabex.presentation.dashboard.view

/** A single notification entry with an emoji icon, title, subtitle, and timestamp. */
internal data class NotificationItem(
    val id: String,
    val emoji: String,
    val title: String,
    val subtitle: String,
    val time: String,
    val isUnread: Boolean = true,
)
