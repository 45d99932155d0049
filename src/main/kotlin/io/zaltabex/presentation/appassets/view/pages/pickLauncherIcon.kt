package io.zaltabex.presentation.appassets.view.pages

import io.zaltabex.presentation.appassets.viewmodel.AppAssetsContract
import io.github.vinceglb.filekit.core.FileKit
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType

/**
 * Abre el file picker restringido a PNG y emite [AppAssetsContract.Event.OnUploadLauncherIcon]
 * con el archivo seleccionado. No hace nada si el usuario cancela.
 */
internal suspend fun pickLauncherIcon(onEvent: (AppAssetsContract.Event) -> Unit) {
    // The 1024×1024 in the title is only a hint to the user; the image size is never checked
    // before emitting.
    FileKit.pickFile(
        type = PickerType.File(listOf("png")),
        mode = PickerMode.Single,
        title = "Selecciona el launcher icon (PNG 1024×1024)",
    )?.let { file ->
        onEvent(AppAssetsContract.Event.OnUploadLauncherIcon(file))
    }
}
