/*
 * Flattens a Screen into a serializable summary of its identity, display text and navigation
 * flags, reading each wrapped property through its value.
 */
package io.zaltabex.domain.uibuilder.model

import io.zaltabex.domain.model.project.appscreen.screen.Screen
import kotlinx.serialization.Serializable

@Serializable
data class ScreenSummary(
    val id: String,
    val name: String,
    val title: String,
    val label: String,
    val isDefault: Boolean,
    val isSelected: Boolean,
    val showOnNavigation: Boolean,
)

/**
 * The summary holds the Strings and Booleans read at call time, so later changes to the Screen do
 * not show in it.
 */
fun Screen.toScreenSummary() =
    ScreenSummary(
        id = id,
        name = name,
        title = title.value,
        label = label.value,
        isDefault = isDefault.value,
        isSelected = isSelected.value,
        showOnNavigation = showOnNavigation.value,
    )
