package io.zaltabex.domain.model.palette

import androidx.compose.ui.geometry.Offset
import io.zaltabex.domain.model.parameter.ComposeTrait

/** What the palette calls when the user picks a component. */
interface PaletteNodeCallbacks {
    /** A click on [trait]: it is added to the focused container (or the screen's root). */
    fun onNodeClicked(trait: ComposeTrait)

    /** [trait] dragged and let go at [windowPosition] (window coordinates, in pixels). */
    fun onNodeDropped(trait: ComposeTrait, windowPosition: Offset)
}

/** Callbacks that do nothing (previews). */
val emptyPaletteNodeCallbacks: PaletteNodeCallbacks = object : PaletteNodeCallbacks {
    override fun onNodeClicked(trait: ComposeTrait) {}

    override fun onNodeDropped(trait: ComposeTrait, windowPosition: Offset) {}
}
