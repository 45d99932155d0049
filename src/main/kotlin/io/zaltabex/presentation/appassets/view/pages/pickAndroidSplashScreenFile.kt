package io.zaltabex.presentation.appassets.view.pages

import io.zaltabex.presentation.appassets.viewmodel.AppAssetsContract
import io.github.vinceglb.filekit.core.FileKit
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType

/**
 * Abre el file picker restringido a XML y emite [AppAssetsContract.Event.OnUploadAndroidSplashScreenImageIcon]
 * con el archivo seleccionado. No hace nada si el usuario cancela.
 */
internal suspend fun pickAndroidSplashScreenFile(onEvent: (AppAssetsContract.Event) -> Unit) {
    // The filter is by .xml extension only; nothing here checks that the file is actually a vector
    // drawable.
    FileKit.pickFile(
        type = PickerType.File(listOf("xml")),
        mode = PickerMode.Single,
        title = "Pick an vector drawable file",
    )?.let { file ->
        onEvent(AppAssetsContract.Event.OnUploadAndroidSplashScreenImageIcon(file))
    }
}
