/*
 * Drives the new-project form from four remembered values: the mode, the name, the package and the
 * AI description. Validity and the confirm action are recomputed on each recomposition from the
 * current mode. The button and the Enter key share one confirm lambda, which trims the fields
 * before passing them on. The form starts in AI mode only when AI is enabled, and can switch to
 * manual mode but never back.
 */
package io.zaltabex.presentation.project.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import io.zaltabex.Res
import io.zaltabex.ai_create_project_alternative_manually
import io.zaltabex.ai_create_project_placeholder
import io.zaltabex.cancel
import io.zaltabex.confirm
import io.zaltabex.platform.auth.isAiEnabled
import org.jetbrains.compose.resources.stringResource

/**
 * The new-project form. With AI on it asks for the project's name and a description of the app,
 * and [onCreateProjectWithAi] gets (name, description); "create manually" switches to the name and
 * package form, whose confirm gives [onCreateProject] (name, package); Enter confirms a valid form.
 * [onCancel] closes it.
 */
@Composable
fun NewProjectDialogContent(
    onCreateProject: (String, String) -> Unit,
    onCreateProjectWithAi: (String, String) -> Unit,
    onCancel: () -> Unit,
) {
    // Read once when first composed. Only the manual-mode button below changes it, and only to
    // false.
    var withAi by remember { mutableStateOf(isAiEnabled()) }
    var name by remember { mutableStateOf("") }
    var packageName by remember { mutableStateOf("com.example.app") }
    var query by remember { mutableStateOf("") }
    // Needs at least two dot-separated segments, each starting with a letter or underscore:
    // "com.example.app" matches, "app" and "com.1app" do not. The default value is valid, so the
    // field starts without an error.
    val packageValid = Regex("[a-zA-Z_][\\w]*(\\.[a-zA-Z_][\\w]*)+").matches(packageName)
    // A blank or spaces-only name is never valid. The description counts only in AI mode, the
    // package only in manual mode.
    val valid = name.isNotBlank() && (if (withAi) query.isNotBlank() else packageValid)
    val confirm = {
        if (withAi) onCreateProjectWithAi(name.trim(), query.trim()) else onCreateProject(name.trim(), packageName.trim())
    }
    // Rebuilt with the current validity and confirm on every recomposition.
    val enterToConfirm = EnterToConfirmKeyHandler(valid, confirm)
    // Only key-down events reach the handler; when it returns true the event is consumed before
    // the text fields see it.
    Column(
        Modifier.onPreviewKeyEvent { it.type == KeyEventType.KeyDown && enterToConfirm(it) },
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        OutlinedTextField(name, { name = it }, label = { Text("Nombre") }, singleLine = true)
        if (withAi) {
            OutlinedTextField(
                query,
                { query = it },
                placeholder = {
                    Text(
                        stringResource(Res.string.ai_create_project_placeholder),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                    )
                },
                minLines = 3,
            )
        } else {
            // The error state follows the same regex as validity, so the field turns red while the
            // Confirm button is disabled.
            OutlinedTextField(packageName, { packageName = it }, label = { Text("Paquete") }, singleLine = true, isError = !packageValid)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, androidx.compose.ui.Alignment.End)) {
            if (withAi) {
                // Offered only in AI mode; pressing it hides the description field and shows the
                // package field.
                TextButton(onClick = { withAi = false }) { Text(stringResource(Res.string.ai_create_project_alternative_manually)) }
            }
            TextButton(onClick = onCancel) { Text(stringResource(Res.string.cancel)) }
            // Uses the same confirm lambda as Enter, and the same validity.
            Button(onClick = confirm, enabled = valid) { Text(stringResource(Res.string.confirm)) }
        }
    }
}

/** The package a project made with AI starts with: `com.example.` and its name in lower-case letters and digits. */
fun defaultPackageName(projectName: String): String =
    "com.example." + projectName.lowercase().filter { it in 'a'..'z' || it in '0'..'9' }
        .let { if (it.isEmpty() || it.first().isDigit()) "app$it" else it }
