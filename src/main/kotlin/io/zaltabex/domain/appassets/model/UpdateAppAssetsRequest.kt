/*
 * Sealed set of asset update requests, each naming its target Project plus one payload. The splash
 * icon and background variants take a nullable blob or Color, while the three Uploaded variants
 * require a non-null blob. Because the class is sealed, a when over a request can cover every
 * variant without an else branch.
 */
package io.zaltabex.domain.appassets.model

import androidx.compose.ui.graphics.Color

import io.zaltabex.domain.model.project.Project
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper

sealed class UpdateAppAssetsRequest {
    abstract val project: Project

    /**
     * blobInfo may be null here, unlike AndroidSplashIconUploaded, so this request can be built
     * with no blob at all.
     */
    data class AndroidSplashIcon(
        override val project: Project,
        val blobInfo: BlobInfoWrapper?
    ) : UpdateAppAssetsRequest()

    data class AndroidSplashBackground(
        override val project: Project,
        val color: Color?
    ) : UpdateAppAssetsRequest()

    data class IosSplashIcon(
        override val project: Project,
        val blobInfo: BlobInfoWrapper?
    ) : UpdateAppAssetsRequest()

    data class IosSplashBackground(
        override val project: Project,
        val color: Color?
    ) : UpdateAppAssetsRequest()

    data class AndroidSplashIconUploaded(
        override val project: Project,
        val blobInfo: BlobInfoWrapper
    ) : UpdateAppAssetsRequest()

    data class IosSplashIconUploaded(
        override val project: Project,
        val blobInfo: BlobInfoWrapper
    ) : UpdateAppAssetsRequest()

    data class LauncherIconUploaded(
        override val project: Project,
        val blobInfo: BlobInfoWrapper
    ) : UpdateAppAssetsRequest()
}
