/*
 * Passes the message with null as the second argument and discards the returned Boolean.
 */
package io.zaltabex.presentation.inspector.parameter.view

private suspend fun showSnackbar(
    onShowSnackbar: suspend (String, String?) -> Boolean,
    message: String,
) {
    onShowSnackbar(message, null)
}
