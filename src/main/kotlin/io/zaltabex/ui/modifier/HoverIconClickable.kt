package io.zaltabex.ui.modifier

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon

/** Shows the hand pointer while the mouse is over the element, as over a link. */
fun Modifier.hoverIconClickable(): Modifier = pointerHoverIcon(PointerIcon.Hand)
