package io.zaltabex.platform.ui.statusbar

/**
 * What the editor's status bar shows: nothing ([Normal]), a running step ([Loading]) or the result
 * of the last run or download ([Failure], [Success], [JsBrowserRunSuccess]).
 */
sealed interface StatusBarUiState {
    data object Normal : StatusBarUiState

    /** A step in progress, such as "Generating the code". */
    data class Loading(val message: String) : StatusBarUiState

    data class Failure(val message: String) : StatusBarUiState

    data class Success(val message: String) : StatusBarUiState

    /** The app was opened in the web browser. */
    data object JsBrowserRunSuccess : StatusBarUiState
}
