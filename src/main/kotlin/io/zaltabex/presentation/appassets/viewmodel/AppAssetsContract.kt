/*
 * Sets out the MVI contract for the app assets screen. State carries the loading flag, any
 * exception and the upload result, which starts at NotStarted. Events carry a picked PlatformFile
 * for each upload, or a nullable colour or blob for each platform's splash screen choice. Effects
 * are one-shot outcomes of a save.
 */
package io.zaltabex.presentation.appassets.viewmodel

import androidx.compose.ui.graphics.Color

import io.zaltabex.domain.model.project.asset.UploadResult
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent
import io.github.vinceglb.filekit.core.PlatformFile

interface AppAssetsContract {

    /** Representa el estado actual de la UI */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val uploadResult: UploadResult = UploadResult.NotStarted
    ) : BaseState

    // ★ UIEvent — eventos que vienen de la UI
    sealed interface Event : UIEvent {
        //Uploaders
        data class OnUploadLauncherIcon(val file: PlatformFile) : Event
        /**
         * The Android and iOS splash images are separate event types, so the target platform comes
         * from the type alone.
         */
        data class OnUploadAndroidSplashScreenImageIcon(val file: PlatformFile) : Event
        data class OnUploadIosSplashScreenImageIcon(val file: PlatformFile) : Event

        //Selection
        data class OnChangeAndroidSplashBackgroundColor(val color: Color?) : Event
        /**
         * The BlobInfoWrapper is nullable, so this event may carry no blob at all.
         */
        data class OnChangeAndroidSplashScreenImageIcon(val blobInfoWrapper: BlobInfoWrapper?) :
            Event

        /**
         * This mirrors the Android colour event for iOS, and the colour is nullable in the same
         * way.
         */
        data class OnChangeIosSplashBackgroundColor(val color: Color?) : Event
        data class OnChangeIosSplashScreenImageIcon(val blobInfoWrapper: BlobInfoWrapper?) : Event
    }

    // ★ UIEffect — efectos únicos llegados al recolector de la UI
    sealed interface Effect : UIEffect {
        /**
         * A data object has no payload and a single instance, so every AssetSaved is equal to
         * every other.
         */
        data object AssetSaved : Effect
        /**
         * The message is free text for the UI to show.
         */
        data class SaveFailed(val message: String) : Effect
    }
}
