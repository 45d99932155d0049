package io.zaltabex.ui.zoomablecontainer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

/**
 * The zoom of the UI builder's canvas: [scale] 1 draws the screen at its size; the canvas redraws
 * when it changes. Kept between [MIN_SCALE] and [MAX_SCALE].
 */
class ZoomableContainerStateHolder(initialScale: Float = 1f) {
    var scale: Float by mutableFloatStateOf(initialScale.coerceIn(MIN_SCALE, MAX_SCALE))
        private set

    fun updateScale(newScale: Float) {
        scale = newScale.coerceIn(MIN_SCALE, MAX_SCALE)
    }

    companion object {
        const val MIN_SCALE = 0.3f
        const val MAX_SCALE = 3f
    }
}
