/*
 * Carries a single flag, appDarkTheme, as the main view's UI state.
 */
package io.zaltabex.presentation.projecteditor.view

class MainViewUiState(
    val appDarkTheme: Boolean
)
