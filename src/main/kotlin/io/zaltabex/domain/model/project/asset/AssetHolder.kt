package io.zaltabex.domain.model.project.asset

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import kotlinx.serialization.Serializable

/** The project's uploaded assets, one list per kind, in upload order. */
@Serializable
class AssetHolder(
    val images: MutableList<BlobInfoWrapper> = mutableListOf(),
    val icons: MutableList<BlobInfoWrapper> = mutableListOf(),
    val lottieAnimations: MutableList<BlobInfoWrapper> = mutableListOf(),
)
