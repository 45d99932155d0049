/*
 * Mirrors pointer hover into a shared flag by waiting on each pointer event in a loop that never
 * returns on its own.
 */
package io.zaltabex.presentation.stringeditor.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType

internal suspend fun AwaitPointerEventScope.trackDividerHover(
    isHovered: MutableState<Boolean>,
) {
    while (true) {
        val event = awaitPointerEvent()
        // Only Enter and Exit change the flag, while moves and presses leave it as it is.
        when (event.type) {
            PointerEventType.Enter -> isHovered.value = true
            PointerEventType.Exit -> isHovered.value = false
        }
    }
}
