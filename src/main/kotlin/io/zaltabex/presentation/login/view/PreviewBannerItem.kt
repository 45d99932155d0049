/*
 * Holds the background image and texts for one preview banner entry.
 */
package io.zaltabex.presentation.login.view

import org.jetbrains.compose.resources.DrawableResource

private data class PreviewBannerItem(
    val background: DrawableResource,
    val title: String,
    val subtitle: String,
)
