/*
 * Cancels a sign-in when focus returns to the window by hooking an AWT focus listener onto the
 * frame's window for as long as this composable stays in the composition.
 */
package io.zaltabex.presentation.login.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.awt.ComposeWindow
import io.zaltabex.ui.window.frame.LocalFrameWindowScope
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener

// Calls onCancel when the window regains focus after having lost it while loading.
@Composable
public fun CancelSignInOnWindowFocus(
    isLoading: Boolean,
    onCancel: () -> Unit,
) {
    val window: ComposeWindow = LocalFrameWindowScope.current.window
    // The listener reads these holders instead of the captured parameters, so new values from
    // recomposition reach it without registering it again.
    val currentIsLoading = rememberUpdatedState(isLoading)
    val currentOnCancel = rememberUpdatedState(onCancel)

    DisposableEffect(window) {
        // Starts false each time the effect restarts, which happens when the window changes.
        var focusWasLost = false
        val listener = object : WindowFocusListener {
            override fun windowLostFocus(e: WindowEvent) {
                if (currentIsLoading.value) {
                    focusWasLost = true
                }
            }

            override fun windowGainedFocus(e: WindowEvent) {
                if (currentIsLoading.value && focusWasLost) {
                    // Cleared first, so a single focus loss triggers at most one cancel.
                    focusWasLost = false
                    currentOnCancel.value()
                }
            }
        }
        window.addWindowFocusListener(listener)
        // Removing the listener stops a disposed composable from reacting to focus events.
        onDispose {
            window.removeWindowFocusListener(listener)
        }
    }
}
