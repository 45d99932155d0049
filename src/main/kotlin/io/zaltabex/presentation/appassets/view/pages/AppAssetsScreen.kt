/*
 * Compose settings page for a project's launcher icon and its Android and iOS splash screens.
 * AppAssetsScreen creates an AppAssetsViewModel for the project and the signed-in user, reads
 * current values straight from the project's asset holders, and turns every choice into an Event.
 * File picks run inside coroutines launched from the screen's scope. Upload progress comes from
 * the view model's state, while save outcomes arrive as one-off effects that become a status text.
 * AssetRow and ColorRow are the row widgets shared by the file and background-colour settings.
 */
package io.zaltabex.presentation.appassets.view.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.asset.UploadResult
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.presentation.appassets.viewmodel.AppAssetsContract
import io.zaltabex.presentation.appassets.viewmodel.AppAssetsContract.Event
import io.zaltabex.presentation.appassets.viewmodel.AppAssetsViewModel
import kotlinx.coroutines.launch

/** Colours offered for a splash screen background; null clears it. */
private val splashColors = listOf(
    Color.White, Color.Black, Color(0xFF6750A4), Color(0xFF1E88E5), Color(0xFF43A047), Color(0xFFFB8C00), Color(0xFFE53935),
)

/**
 * App assets settings: the launcher icon (PNG) and, for Android and iOS, the splash screen image
 * (an uploaded file or one of the project's assets) and background colour. Shows nothing without
 * a signed-in user.
 */
@Composable
fun AppAssetsScreen(project: Project, modifier: Modifier = Modifier) {
    val user = LocalKMAuthUser.current ?: return
    val viewModel = viewModel { AppAssetsViewModel(project, user) }
    val state by viewModel.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Remembered per view model, so every child gets the same lambda instance across
    // recompositions.
    val onEvent = remember(viewModel) { { event: Event -> viewModel.setEvent(event) } }
    // The latest save outcome. It survives recomposition but not the screen leaving composition.
    var saveMessage by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(viewModel) {
        // Each effect replaces the previous message. Collection stops when the view model changes
        // or the screen leaves composition.
        viewModel.effect.collect { effect ->
            saveMessage = when (effect) {
                AppAssetsContract.Effect.AssetSaved -> "Guardado"
                is AppAssetsContract.Effect.SaveFailed -> "No se pudo guardar: ${effect.message}"
            }
        }
    }
    // Splash values are read from the project, not from the view model's state.
    val splash = project.appAssetHolder.splashScreenInfoHolder

    LazyColumn(modifier = modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Column {
                Text("App Assets", style = MaterialTheme.typography.titleLarge)
                UploadStatus(state.uploadResult, saveMessage)
            }
        }
        item {
            Column {
                Text("Launcher icon", style = MaterialTheme.typography.titleMedium)
                // With no choices and no onChoose, the launcher icon can only be uploaded, not
                // picked from the project's assets.
                AssetRow(
                    label = "PNG 1024×1024",
                    current = project.appAssetHolder.launcherIconBlobInfo.value,
                    choices = emptyList(),
                    onChoose = null,
                    onUpload = { scope.launch { pickLauncherIcon(onEvent) } },
                )
            }
        }
        item(content = AppAssetsScreenParts.splashScreenSectionTitle)
        item {
            Column {
                Text("Android", style = MaterialTheme.typography.titleSmall)
                // Android offers the project's icons and iOS its images. Choosing "Ninguno" sends
                // null.
                AssetRow(
                    label = "Icon (vector drawable XML)",
                    current = splash.androidSplashScreenImageBlobInfo.value,
                    choices = project.assetHolder.icons,
                    onChoose = { onEvent(Event.OnChangeAndroidSplashScreenImageIcon(it)) },
                    onUpload = { scope.launch { pickAndroidSplashScreenFile(onEvent) } },
                )
                ColorRow(splash.androidSplashScreenBackgroundColor.value) { onEvent(Event.OnChangeAndroidSplashBackgroundColor(it)) }
            }
        }
        item {
            Column {
                Text("iOS", style = MaterialTheme.typography.titleSmall)
                AssetRow(
                    label = "Image",
                    current = splash.iOSSplashScreenImageBlobInfo.value,
                    choices = project.assetHolder.images,
                    onChoose = { onEvent(Event.OnChangeIosSplashScreenImageIcon(it)) },
                    onUpload = { scope.launch { pickIosSplashScreenImage(onEvent) } },
                )
                ColorRow(splash.iOSSplashScreenBackgroundColor.value) { onEvent(Event.OnChangeIosSplashBackgroundColor(it)) }
            }
        }
    }
}

@Composable
private fun UploadStatus(uploadResult: UploadResult, saveMessage: String?) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
        when (uploadResult) {
            UploadResult.Uploading -> {
                CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text("Subiendo…", style = MaterialTheme.typography.bodySmall)
            }
            is UploadResult.Success -> Text("Subido: ${uploadResult.blobInfoWrapper.fileName}", style = MaterialTheme.typography.bodySmall)
            is UploadResult.Failure -> Text(
                "Error al subir: ${uploadResult.message ?: "desconocido"}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
            // The save message shows only while no upload has started. Once an upload is running
            // or has ended, its result takes the line.
            UploadResult.NotStarted -> saveMessage?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/** The chosen file's name, a picker of [choices] (with "None") when [onChoose] is given, and the upload button. */
@Composable
private fun AssetRow(
    label: String,
    current: BlobInfoWrapper?,
    choices: List<BlobInfoWrapper>,
    onChoose: ((BlobInfoWrapper?) -> Unit)?,
    onUpload: () -> Unit,
) {
    // The dropdown's open flag, one for each row.
    var expanded by remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.labelMedium)
            Text(current?.fileName ?: "Ninguno", style = MaterialTheme.typography.bodySmall)
        }
        if (onChoose != null) {
            Box {
                OutlinedButton(onClick = { expanded = true }) { Text("Elegir") }
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    DropdownMenuItem(text = { Text("Ninguno") }, onClick = { expanded = false; onChoose(null) })
                    choices.forEach { blob ->
                        DropdownMenuItem(text = { Text(blob.fileName) }, onClick = { expanded = false; onChoose(blob) })
                    }
                }
            }
        }
        // The upload icon comes from the shared AppAssetsScreenParts lambda.
        IconButton(onClick = onUpload, content = AppAssetsScreenParts.uploadButtonIcon)
    }
}

/** Background colour swatches; the chosen one has a thick border, "Ninguno" clears it. */
@Composable
private fun ColorRow(current: Color?, onChange: (Color?) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Fondo", style = MaterialTheme.typography.labelMedium)
        // The current colour is matched by equality, so a colour outside splashColors gets no
        // thick border on any swatch.
        splashColors.forEach { color ->
            Box(
                Modifier.size(22.dp)
                    .border(if (color == current) 3.dp else 1.dp, MaterialTheme.colorScheme.outline, CircleShape)
                    .padding(2.dp)
                    .background(color, CircleShape)
                    .clickable { onChange(color) },
            )
        }
        TextButton(onClick = { onChange(null) }) { Text("Ninguno") }
    }
    // The gap sits after the swatch row, outside it.
    Spacer(Modifier.height(4.dp))
}
