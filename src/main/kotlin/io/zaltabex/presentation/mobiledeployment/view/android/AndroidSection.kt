package io.zaltabex.presentation.mobiledeployment.view.android

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.mobiledeployment.model.AndroidDeploymentConfig
import io.zaltabex.domain.mobiledeployment.model.GooglePlayTrack
import io.zaltabex.domain.mobiledeployment.model.UploadState
import io.zaltabex.presentation.mobiledeployment.view.components.ConfigField
import io.github.vinceglb.filekit.core.FileKit
import io.github.vinceglb.filekit.core.PickerType
import io.github.vinceglb.filekit.core.PlatformFile
import io.github.vinceglb.filekit.core.pickFile
import kotlinx.coroutines.launch

/**
 * Stateless form for the Google Play settings, built like IosSection: each edit passes a copy of
 * [config] with one field replaced to [onConfigChanged]. The signing values are shown, not edited:
 * the first deploy generates them and the keystore, and later deploys reuse them.
 */
@Composable
internal fun AndroidSection(
    config: AndroidDeploymentConfig,
    onConfigChanged: (AndroidDeploymentConfig) -> Unit,
    serviceAccountUploadState: UploadState,
    onServiceAccountFilePicked: (PlatformFile) -> Unit,
    signingAlias: String,
    hasSigningKey: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Track ──────────────────────────────────────────────────────────
        DeploySection(title = "Release Track") {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                GooglePlayTrack.entries.forEach { track ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = config.track == track,
                                onClick = { onConfigChanged(config.copy(track = track)) },
                                role = Role.RadioButton,
                            )
                            .padding(vertical = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(selected = config.track == track, onClick = null)
                        Spacer(Modifier.width(8.dp))
                        Column {
                            Text(track.displayName, style = MaterialTheme.typography.bodyMedium)
                            Text(
                                track.description,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        }

        // ── Version ────────────────────────────────────────────────────────
        DeploySection(title = "Release Version") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                ConfigField(
                    label         = "Version code",
                    value         = config.versionCode.toString(),
                    // Non-numeric input is ignored, as for the iOS build number.
                    onValueChange = { it.toIntOrNull()?.let { n -> onConfigChanged(config.copy(versionCode = n)) } },
                    modifier      = Modifier.weight(1f),
                    placeholder   = "1",
                    hint          = "Debe ser mayor que el de la última versión subida",
                )
                ConfigField(
                    label         = "Version name",
                    value         = config.versionName,
                    onValueChange = { onConfigChanged(config.copy(versionName = it)) },
                    modifier      = Modifier.weight(2f),
                    placeholder   = "1.0.0",
                )
            }
        }

        // ── Google Play service account ───────────────────────────────────
        DeploySection(title = "Google Play API") {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = "① En Google Cloud Console crea una cuenta de servicio y descarga su clave JSON.\n" +
                        "② En Play Console → Users and permissions, invita el email de la cuenta de servicio " +
                        "con permiso para publicar versiones.\n" +
                        "③ Selecciona aquí el archivo JSON.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.primary,
                )
                UploadField(
                    label              = "Service account (.json)",
                    state              = serviceAccountUploadState,
                    acceptedExtensions = listOf("json"),
                    emptyHint          = "No file selected — file is saved to your project",
                    onPickFile         = onServiceAccountFilePicked,
                )
            }
        }

        // ── Signing ────────────────────────────────────────────────────────
        DeploySection(title = "App Signing") {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("Key alias: ${signingAlias.ifEmpty { "—" }}", style = MaterialTheme.typography.bodySmall)
                Text(
                    text = if (hasSigningKey) "Keystore y contraseñas guardados con el proyecto."
                    else "El primer despliegue genera el keystore y sus contraseñas y los guarda con el proyecto.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // ── Release notes (optional) ───────────────────────────────────────
        DeploySection(title = "Release Notes (optional)") {
            OutlinedTextField(
                value         = config.releaseNotes,
                onValueChange = { onConfigChanged(config.copy(releaseNotes = it)) },
                modifier      = Modifier
                    .fillMaxWidth()
                    .height(88.dp),
                textStyle     = MaterialTheme.typography.bodySmall,
                placeholder   = AndroidSectionParts.releaseNotesPlaceholder,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor   = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
                ),
            )
        }
    }
}

/** A titled block of a deployment form. */
@Composable
internal fun DeploySection(title: String, content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
        content()
    }
}

/**
 * A file picked through the system file dialog, limited to [acceptedExtensions], and its upload
 * [state]: [emptyHint] before any upload, then progress, the uploaded file name or the error.
 */
@Composable
internal fun UploadField(
    label: String,
    state: UploadState,
    acceptedExtensions: List<String>,
    emptyHint: String,
    onPickFile: (PlatformFile) -> Unit,
) {
    val scope = rememberCoroutineScope()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(label, style = MaterialTheme.typography.labelMedium)
                when (state) {
                    UploadState.Idle -> Text(
                        emptyHint,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    UploadState.Uploading -> Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(12.dp), strokeWidth = 2.dp)
                        Text("Uploading…", style = MaterialTheme.typography.labelSmall)
                    }
                    is UploadState.Done -> Text(
                        "✓ ${state.fileName}",
                        style = MaterialTheme.typography.labelSmall,
                        fontFamily = FontFamily.Monospace,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    is UploadState.Error -> Text(
                        state.message,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            OutlinedButton(
                onClick = {
                    scope.launch {
                        FileKit.pickFile(type = PickerType.File(acceptedExtensions), title = label)
                            ?.let(onPickFile)
                    }
                },
                enabled = state != UploadState.Uploading,
            ) {
                AndroidSectionParts.selectFileIcon()
                Spacer(Modifier.width(6.dp))
                Text(if (state is UploadState.Done) "Replace" else "Select file", style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
