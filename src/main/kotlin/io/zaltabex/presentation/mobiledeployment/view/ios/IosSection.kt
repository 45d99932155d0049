/*
 * Renders the iOS deployment form as a stateless Compose column of titled sections: release
 * version, App Store Connect API key, Apple developer team, optional release notes and a fixed
 * requirements list. Every value shown comes from the IosDeploymentConfig passed in. Each edit
 * calls onConfigChanged with a copy of that config in which one field is replaced, so the caller
 * must store the new config and recompose with it, or the edit is lost. The .p8 key file takes a
 * separate path: the picked file goes to onApiKeyFilePicked, and its progress is shown from
 * apiKeyUploadState without touching the config here.
 */
package io.zaltabex.presentation.mobiledeployment.view.ios

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.domain.mobiledeployment.model.IosDeploymentConfig
import io.zaltabex.domain.mobiledeployment.model.UploadState
import io.zaltabex.presentation.mobiledeployment.view.android.DeploySection
import io.zaltabex.presentation.mobiledeployment.view.android.UploadField
import io.zaltabex.presentation.mobiledeployment.view.components.ConfigField
import io.github.vinceglb.filekit.core.PlatformFile

/**
 * Holds no state of its own, and the modifier applies only to the outer column while the inner
 * sections keep their own layout.
 */
@Composable
internal fun IosSection(
    config: IosDeploymentConfig,
    onConfigChanged: (IosDeploymentConfig) -> Unit,
    apiKeyUploadState: UploadState,
    onApiKeyFilePicked: (PlatformFile) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Stacks the sections top to bottom with 20 dp between each one, aligned to the start edge.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // ── Version ────────────────────────────────────────────────────────
        DeploySection(title = "Release Version") {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The text is parsed with toIntOrNull, so typing "42" sets buildNumber to 42,
                // while an empty field gives null and keeps the stored number, which is then shown
                // again from config.buildNumber. The weight of 1 against the version field's 2
                // gives this field one third of the row's width.
                ConfigField(
                    label         = "Build number",
                    value         = config.buildNumber.toString(),
                    // Non-numeric input is ignored
                    onValueChange = { it.toIntOrNull()?.let { n -> onConfigChanged(config.copy(buildNumber = n)) } },
                    modifier      = Modifier.weight(1f),
                    placeholder   = "1",
                )
                // Version name is free text with no parsing, so every keystroke, including one
                // that empties the field, is forwarded.
                ConfigField(
                    label         = "Version name",
                    value         = config.versionName,
                    onValueChange = { onConfigChanged(config.copy(versionName = it)) },
                    modifier      = Modifier.weight(2f),
                    placeholder   = "1.0.0",
                )
            }
        }

        // ── App Store Connect API key ───────────────────────────────────────
        DeploySection(title = "App Store Connect API") {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Shows step-by-step guidance above the key inputs, with the double newlines
                // leaving a blank line between steps.
                InfoBox(
                    "① Ve a appstoreconnect.apple.com → Users and Access → Integrations → " +
                    "App Store Connect API.\n\n" +
                    "② Haz clic en '+' para crear una nueva API Key. Asígnale el rol " +
                    "'Admin' — es necesario para que Xcode pueda firmar automáticamente " +
                    "el app sin necesitar un certificado de distribución local.\n\n" +
                    "③ Descarga el archivo .p8 (solo se puede descargar una vez) y " +
                    "selecciónalo aquí.\n\n" +
                    "④ Copia el Key ID (columna 'KEY ID' en la tabla) y el Issuer ID " +
                    "(aparece en la parte superior de esa misma página).",
                )

                // .p8 file upload
                UploadField(
                    label      = "API key file (.p8)",
                    state      = apiKeyUploadState,
                    acceptedExtensions = listOf("p8"),
                    emptyHint  = "No key selected — file is saved to your project",
                    onPickFile = onApiKeyFilePicked,
                )

                // Key ID here and Issuer ID below are forwarded exactly as typed, and no check is
                // made against the placeholder formats.
                ConfigField(
                    label         = "Key ID",
                    value         = config.apiKeyId,
                    onValueChange = { onConfigChanged(config.copy(apiKeyId = it)) },
                    placeholder   = "XXXXXXXXXX",
                    hint          = "appstoreconnect.apple.com → Users and Access → Integrations → columna KEY ID",
                )
                ConfigField(
                    label         = "Issuer ID",
                    value         = config.apiIssuerId,
                    onValueChange = { onConfigChanged(config.copy(apiIssuerId = it)) },
                    placeholder   = "xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx",
                    hint          = "appstoreconnect.apple.com → Users and Access → Integrations → parte superior de la página",
                )
            }
        }

        // ── Apple Developer Team ────────────────────────────────────────────
        DeploySection(title = "Apple Developer Team") {
            // Uses tighter 8 dp spacing than the 12 dp of the API key column.
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                InfoBox(
                    "Ve a developer.apple.com → Account → Membership details.\n" +
                    "El Team ID es el código de 10 caracteres que aparece junto a tu nombre de equipo.",
                )
                // Like the other text fields, the Team ID is passed on unchanged with each
                // keystroke.
                ConfigField(
                    label         = "Team ID",
                    value         = config.teamId,
                    onValueChange = { onConfigChanged(config.copy(teamId = it)) },
                    placeholder   = "XXXXXXXXXX",
                    hint          = "developer.apple.com → Account → Membership details → Team ID",
                )
            }
        }

        // ── Release notes (optional) ────────────────────────────────────────
        DeploySection(title = "Release Notes (optional)") {
            // Uses a plain OutlinedTextField rather than ConfigField, with a fixed 88 dp height
            // and no singleLine setting, so notes can span several lines. The border is primary
            // when focused and outlineVariant otherwise.
            OutlinedTextField(
                value         = config.releaseNotes,
                onValueChange = { onConfigChanged(config.copy(releaseNotes = it)) },
                modifier      = Modifier
                    .fillMaxWidth()
                    .height(88.dp),
                textStyle     = MaterialTheme.typography.bodySmall,
                placeholder   = {
                    Text(
                        text  = "What's new in this version…",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor   = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
                ),
            )
        }

        // ── Requirements ────────────────────────────────────────────────────
        DeploySection(title = "Requirements") {
            // These are static checklist items that read no config values and do not change with
            // input.
            RequirementItem("Export Compose Multiplatform → writes to iosApp/iosApp/")
            RequirementItem("composeApp/build.gradle.kts must define CFBundleShortVersionString")
            RequirementItem("Xcode installed with 'xcrun altool' available in PATH")
            RequirementItem("Export Project ZIP → generates ExportOptions.plist + script")

            // The banner's text is supplied as a lambda that returns the concatenated string.
            WarningBanner {
                "Automatic code signing handles certificates automatically — " +
                "no manual certificate installation needed. " +
                "Use a distribution .mobileprovision for App Store uploads. " +
                "~/Library/Developer/Xcode/DerivedData is cleared after every build."
            }
        }
    }
}

// ── Generic info box ──────────────────────────────────────────────────────────

@Composable
private fun InfoBox(text: String) {
    // Renders the given text in the small label style and primary colour, with a 16 sp line height
    // so the multi-line steps stay evenly spaced.
    Text(
        text       = text,
        style      = MaterialTheme.typography.labelSmall,
        color      = MaterialTheme.colorScheme.primary,
        lineHeight = 16.sp
    )
}
