package io.zaltabex.presentation.firebase.view.pages

import androidx.compose.ui.graphics.Color

/**
 * Colours and label of a status chip: background, border, text colour and text.
 */
internal data class Quad(val bg: Color, val border: Color, val color: Color, val label: String)
