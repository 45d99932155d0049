package io.zaltabex.ui.popup

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** A one-button Material 3 dialog showing [dialogText]; the button (labelled [confirmtext], drawn in [contentColor]) calls [onDiscard]. */
@Composable
fun SimpleConfirmationDialog(
    dialogText: String,
    onDiscard: () -> Unit,
    onDismiss: () -> Unit,
    confirmtext: String = "OK",
    contentColor: Color = MaterialTheme.colorScheme.primary,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(dialogText) },
        confirmButton = {
            TextButton(onClick = onDiscard) {
                Text(confirmtext, color = contentColor)
            }
        },
    )
}
