package io.zaltabex.ui.textfield

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/**
 * A one-line [SmallOutlinedTextField] that edits a copy of [value] and hands it to [onCommit] on
 * Enter or when it loses focus, only if it changed. A new [value] from outside replaces the copy.
 */
@Composable
fun CommitTextField(
    value: String,
    onCommit: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: @Composable (() -> Unit)? = null,
    isError: (String) -> Boolean = { false },
) {
    var text by remember(value) { mutableStateOf(value) }
    val commit = { if (text != value) onCommit(text) }
    SmallOutlinedTextField(
        value = text,
        onValueChange = { text = it },
        modifier = modifier
            .onFocusChanged { if (!it.isFocused) commit() }
            .onPreviewKeyEvent {
                if (it.key == Key.Enter && it.type == KeyEventType.KeyDown) {
                    commit()
                    true
                } else {
                    false
                }
            },
        label = label,
        isError = isError(text),
        singleLine = true,
    )
}
