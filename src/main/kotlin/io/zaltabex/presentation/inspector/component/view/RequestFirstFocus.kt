/*
 * Suspend block of CoroutineScope type, so it can be used as an effect body; it requests focus
 * from the given FocusRequester.
 */
package io.zaltabex.presentation.inspector.component.view

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class RequestFirstFocus(
    private val first: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        first.requestFocus()
    }
}
