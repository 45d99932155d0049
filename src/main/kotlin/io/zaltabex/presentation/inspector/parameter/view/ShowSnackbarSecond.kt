/*
 * Sends the message through the suspending callback with no action and leaves its Boolean result
 * unused.
 */
package io.zaltabex.presentation.inspector.parameter.view

private suspend fun showSnackbar(
    onShowSnackbar: suspend (message: String, action: String?) -> Boolean,
    message: String,
) {
    onShowSnackbar(message, null)
}
