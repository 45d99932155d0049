/*
 * Forwards the message to the suspending callback with no action and ignores the Boolean it
 * returns.
 */
package io.zaltabex.presentation.inspector.parameter.view

private suspend fun showSnackbar(
    onShowSnackbar: suspend (message: String, action: String?) -> Boolean,
    message: String,
) {
    onShowSnackbar(message, null)
}
