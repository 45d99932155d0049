/*
 * Hands the message to the suspend callback with a null action and ignores the returned Boolean.
 */
package io.zaltabex.presentation.inspector.parameter.view

private suspend fun showSnackbar(
    onShowSnackbar: suspend (message: String, action: String?) -> Boolean,
    message: String,
) {
    onShowSnackbar(message, null)
}
