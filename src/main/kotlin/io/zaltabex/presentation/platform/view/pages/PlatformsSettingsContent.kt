/*
 * Renders a scrollable settings page for a project's target platforms, Android SDK values, iOS
 * options and web options, and sends edits to a PlatformViewModel. The page keeps a local editable
 * copy of the view model's PlatformHolder. Each control builds a changed copy and passes it to the
 * local update function. That function stores the copy and forwards it as an Update event only
 * when PlatformValidator finds no errors. Validation of the local copy supplies the error text
 * under the text fields, so invalid input stays visible and is not sent. The desktop installer
 * toggles and the web section appear only when their parent toggle is on.
 */
package io.zaltabex.presentation.platform.view.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.platform.PlatformHolder
import io.zaltabex.domain.platform.model.PlatformValidator
import io.zaltabex.presentation.platform.viewmodel.PlatformContract
import io.zaltabex.presentation.platform.viewmodel.PlatformViewModel
import io.zaltabex.ui.propertyeditor.BooleanPropertyEditor

@Composable
fun PlatformsSettingsContent(
    project: Project,
    KMAuthUser: KMAuthUser?,
    modifier: Modifier = Modifier
) {
    // The initializer runs only when the owner has no PlatformViewModel yet. Later recompositions
    // with a different project or user get the existing instance back.
    val viewModel = viewModel {
        PlatformViewModel(
            project,
            KMAuthUser,
        )
    }

    val state by viewModel.state.collectAsState()
    // Keyed on the view model's holder: each new holder it emits replaces the local copy. Between
    // emissions, local edits persist, including ones that fail validation.
    var current by remember(state.platformHolder) { mutableStateOf(state.platformHolder) }
    // Recomputed only when the local copy changes, so the error messages always match what the
    // fields show.
    val validation = remember(current) { PlatformValidator.validate(current) }

    // The local copy always takes the edit, so the screen reflects it even when it is invalid. For
    // example, a malformed Kotlin version shows its error message but never reaches the view
    // model.
    fun update(updated: PlatformHolder) {
        current = updated
        // The holder is validated again here instead of reading `validation`. That value still
        // belongs to the previous copy until the next recomposition.
        if (!PlatformValidator.validate(updated).hasErrors) {
            viewModel.setEvent(PlatformContract.Event.Update(updated))
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        // ── Mobile platforms ──────────────────────────────────────────────
        // Android and iOS are always enabled — shown as locked/disabled toggles.
        SectionHeader("Platforms")
        // Android and iOS have no field in the holder here. These toggles are fixed at true,
        // disabled, and their callbacks do nothing.
        BooleanPropertyEditor(
            name = "Android",
            value = true,
            onValueChange = {},
            enabled = false
        )
        BooleanPropertyEditor(
            name = "iOS",
            value = true,
            onValueChange = {},
            enabled = false
        )

        // Turning this on also reveals the Advanced Web Settings section further down.
        BooleanPropertyEditor(
            name = "Web",
            value = current.webEnabled,
            onValueChange = { update(current.copy(webEnabled = it)) },
            helperText = "Enables deep linking"
        )

        BooleanPropertyEditor(
            name = "Desktop (JVM)",
            value = current.desktopEnabled,
            onValueChange = { update(current.copy(desktopEnabled = it)) },
            helperText = "Runs on macOS, Windows and Linux via JVM"
        )

        // Turning Desktop off hides these three toggles. Their values stay in the holder because
        // only desktopEnabled is copied.
        if (current.desktopEnabled) {
            BooleanPropertyEditor(
                name = "   macOS (Dmg)",
                value = current.macOsEnabled,
                onValueChange = { update(current.copy(macOsEnabled = it)) },
                helperText = "Generate macOS installer"
            )
            BooleanPropertyEditor(
                name = "   Windows (Msi)",
                value = current.windowsEnabled,
                onValueChange = { update(current.copy(windowsEnabled = it)) },
                helperText = "Generate Windows installer"
            )
            BooleanPropertyEditor(
                name = "   Linux (Deb / Rpm)",
                value = current.linuxEnabled,
                onValueChange = { update(current.copy(linuxEnabled = it)) },
                helperText = "Generate Linux packages"
            )
        }


        // This spacer, divider and spacer group separates sections. It adds to the 8.dp gap that
        // the column already puts between children.
        Spacer(Modifier.height(8.dp))
        HorizontalDivider()
        Spacer(Modifier.height(8.dp))

        // ── Android advanced ──────────────────────────────────────────────
        SectionHeader("Advanced Android Settings")

        // The text goes into the holder unchanged. Whether it is acceptable is decided only by
        // validation.kotlinVersion.
        ValidatedTextField(
            label = "Kotlin Version",
            value = current.kotlinVersion,
            onValueChange = { update(current.copy(kotlinVersion = it)) },
            error = validation.kotlinVersion
        )
        // Text that does not parse as an Int is dropped. Because the field shows the holder's
        // number, clearing "24" to "" redraws "24", and typing "24a" keeps "24". Parsable values
        // such as "-5" are stored locally and judged by validation.minSdk.
        ValidatedTextField(
            label = "Minimum SDK Version",
            value = current.minSdkVersion.toString(),
            onValueChange = { it.toIntOrNull()?.let { v -> update(current.copy(minSdkVersion = v)) } },
            keyboardType = KeyboardType.Number,
            error = validation.minSdk
        )
        // The text is parsed the same way as Minimum SDK. Unparsable edits are ignored.
        ValidatedTextField(
            label = "Compile SDK Version",
            value = current.compileSdkVersion.toString(),
            onValueChange = { it.toIntOrNull()?.let { v -> update(current.copy(compileSdkVersion = v)) } },
            keyboardType = KeyboardType.Number,
            error = validation.compileSdk
        )
        // The text is parsed the same way as Minimum SDK. Unparsable edits are ignored.
        ValidatedTextField(
            label = "Target SDK Version",
            value = current.targetSdkVersion.toString(),
            onValueChange = { it.toIntOrNull()?.let { v -> update(current.copy(targetSdkVersion = v)) } },
            keyboardType = KeyboardType.Number,
            error = validation.targetSdk
        )

        BooleanPropertyEditor(
            name = "Request Broad Access to Media",
            value = current.requestBroadAccessToMedia,
            onValueChange = { update(current.copy(requestBroadAccessToMedia = it)) }
        )
        BooleanPropertyEditor(
            name = "Use Edge to Edge",
            value = current.useEdgeToEdge,
            onValueChange = { update(current.copy(useEdgeToEdge = it)) }
        )

        Spacer(Modifier.height(8.dp))
        HorizontalDivider()
        Spacer(Modifier.height(8.dp))

        // ── iOS advanced ──────────────────────────────────────────────────
        SectionHeader("Advanced iOS Settings")

        BooleanPropertyEditor(
            name = "Disable iPad Support",
            value = current.disableIpadSupport,
            onValueChange = { update(current.copy(disableIpadSupport = it)) }
        )
        // The version string is stored raw. validation.minIos supplies any error.
        ValidatedTextField(
            label = "Minimum iOS Version",
            value = current.minIosVersion,
            onValueChange = { update(current.copy(minIosVersion = it)) },
            error = validation.minIos
        )

        // ── Web advanced — only relevant when Web is enabled ──────────────────
                if (current.webEnabled) {
                    // Everything from this divider through the WASM toggle is inside the
                    // webEnabled check. With Web off, the whole section disappears, but its values
                    // remain in the holder.
                    Spacer(Modifier.height(8.dp))
                    HorizontalDivider()
                    Spacer(Modifier.height(8.dp))

        SectionHeader("Advanced Web Settings")

        // Blank or whitespace-only input is stored as null, and null is shown as an empty field
        // with the "None" placeholder. No error is passed, so this field never shows a validation
        // message.
        ValidatedTextField(
            label = "CORS Proxy for Images (Optional)",
            value = current.corsProxyForImages ?: "",
            onValueChange = {
                update(current.copy(corsProxyForImages = it.ifBlank { null }))
            },
            placeholder = "None"
        )
        BooleanPropertyEditor(
            name = "Import Emoji Library",
            value = current.importEmojiLibrary,
            onValueChange = { update(current.copy(importEmojiLibrary = it)) }
        )
        // A plain toggle. Its value is copied into the holder and goes through the same validation
        // gate as every other edit.
        BooleanPropertyEditor(
            name = "Bundle CanvasKit for Offline Use",
            value = current.bundleCanvasKitForOfflineUse,
            onValueChange = {
                update(
                    current.copy(
                        bundleCanvasKitForOfflineUse = it
                    )
                )
            }
        )
        BooleanPropertyEditor(
            name = "Use WASM (beta)",
            value = current.useWasm,
            onValueChange = { update(current.copy(useWasm = it)) },
            helperText = "\u26a0 Experimental",
        )
                }

        Spacer(Modifier.height(16.dp))
    }
}

// ── Shared composables ────────────────────────────────────────────────────────

@Composable
private fun SectionHeader(title: String) {
    // Section titles use the titleMedium style with a little vertical padding.
    Text(
        text = title,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(vertical = 4.dp)
    )
}

/**
 * Wraps a full-width, single-line OutlinedTextField. A non-null error both turns on the error
 * styling and shows the message as supporting text. An empty placeholder leaves the placeholder
 * slot out.
 */
@Composable
private fun ValidatedTextField(
    value: String,
    label: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    error: String? = null,
    placeholder: String = "",
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // Empty strings and null errors become null slot lambdas. The text field then reserves no
    // space for a placeholder or supporting text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label, style = MaterialTheme.typography.bodySmall) },
        placeholder = if (placeholder.isNotEmpty()) {
            { Text(placeholder) }
        } else null,
        supportingText = error?.let {
            { Text(it, color = MaterialTheme.colorScheme.error) }
        },
        isError = error != null,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true
    )
}
