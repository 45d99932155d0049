package io.zaltabex.ui.color

import androidx.compose.ui.graphics.Color

private val avatarColors = listOf(
    Color(0xFFE53935),
    Color(0xFFD81B60),
    Color(0xFF8E24AA),
    Color(0xFF3949AB),
    Color(0xFF1E88E5),
    Color(0xFF00897B),
    Color(0xFF43A047),
    Color(0xFFF4511E),
    Color(0xFF6D4C41),
    Color(0xFF546E7A),
)

/** A colour for the user [id]'s avatar and cursor; the same id always gets the same colour. */
fun avatarColorFor(id: String): Color = avatarColors[Math.floorMod(id.hashCode(), avatarColors.size)]
