package io.zaltabex.presentation.appassets.view.pages

import io.zaltabex.presentation.appassets.viewmodel.AppAssetsContract
import io.github.vinceglb.filekit.core.FileKit
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType

/**
 * Abre el file picker restringido a imágenes y emite [AppAssetsContract.Event.OnUploadIosSplashScreenImageIcon]
 * con el archivo seleccionado. No hace nada si el usuario cancela.
 */
internal suspend fun pickIosSplashScreenImage(onEvent: (AppAssetsContract.Event) -> Unit) {
    // PickerType.Image leaves the accepted image formats to the platform, and the file is emitted
    // without checking its size.
    FileKit.pickFile(
        type = PickerType.Image,
        mode = PickerMode.Single,
        title = "Pick an image for splash screen",
    )?.let { file ->
        onEvent(AppAssetsContract.Event.OnUploadIosSplashScreenImageIcon(file))
    }
}
