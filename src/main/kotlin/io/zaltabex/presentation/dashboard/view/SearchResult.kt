package io.zaltabex.presentation.dashboard.view

/** A single search result with an emoji icon, label, subtitle, and the screen it leads to. */
internal data class SearchResult(
    val label: String,
    val subtitle: String,
    val emoji: String,
    val screen: AppScreen,
)
