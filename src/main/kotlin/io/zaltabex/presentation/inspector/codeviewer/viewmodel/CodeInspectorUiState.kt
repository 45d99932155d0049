/*
 * Models the inspector's two display states: no code yet, or formatted code text.
 */
package io.zaltabex.presentation.inspector.codeviewer.viewmodel

import androidx.compose.ui.text.AnnotatedString

sealed interface CodeInspectorUiState {

    data object Loading: CodeInspectorUiState

    data class Success(
        val parsedCode: AnnotatedString
    ): CodeInspectorUiState
}
