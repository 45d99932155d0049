package io.zaltabex.presentation.firebase.view.pages

import androidx.compose.ui.graphics.Color

/**
 * File-private: only code in this file can create or read it.
 */
private data class Quad(val bg: Color, val border: Color, val color: Color, val label: String)
