package io.zaltabex.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/** Shows a snackbar with a message and an optional action label; returns true if the action was pressed. */
val LocalOnShowSnackbar = staticCompositionLocalOf<suspend (String, String?) -> Boolean> { { _, _ -> false } }

/** Provides [onShowSnackbar] as [LocalOnShowSnackbar] to [content]. */
@Composable
fun ProvideOnShowSnackbar(
    onShowSnackbar: suspend (String, String?) -> Boolean,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(LocalOnShowSnackbar provides onShowSnackbar, content = content)
}
