/*
 * A suspending body that takes a coroutine scope and requests focus on the stored FocusRequester
 * each time it runs.
 */
package io.zaltabex.presentation.appstate.view

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

@Suppress("UNUSED_PARAMETER")
internal class FirstFieldFocusEffect(
    private val first: FocusRequester,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        first.requestFocus()
    }
}
