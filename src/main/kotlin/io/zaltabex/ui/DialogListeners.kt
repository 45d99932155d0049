package io.zaltabex.ui

import androidx.compose.runtime.staticCompositionLocalOf

/** Called while any dialog is shown (may be called on every recomposition); no-op by default. */
val LocalOnAnyDialogIsShown = staticCompositionLocalOf<() -> Unit> { {} }

/** Called when the shown dialogs have been closed; no-op by default. */
val LocalOnAllDialogsClosed = staticCompositionLocalOf<() -> Unit> { {} }
