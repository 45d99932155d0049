/*
 * Shows a 20dp preview of an asset by reading its file on this device on the IO dispatcher and
 * decoding it into a bitmap state. The image icon is shown while loading, when the file is
 * missing, or when reading or decoding fails.
 */
package io.zaltabex.ui.utils

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.dp
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A 20dp preview of this asset from its copy on this device, or an image icon while there is none. */
@Composable
fun BlobInfoWrapper.asIconComposable(userId: String?, projectId: String) {
    // Starts at null, so the icon shows first, and loading restarts whenever the receiver, userId
    // or projectId changes.
    val bitmap by produceState<ImageBitmap?>(null, this, userId, projectId) {
        value = withContext(Dispatchers.IO) {
            runCatching {
                // A null userId is passed on as an empty string.
                val file = AssetLocalDataSource().getAssetFile(userId ?: "", projectId, this@asIconComposable)
                // runCatching turns any read or decode exception into null, which leaves the icon
                // in place.
                if (file.exists()) org.jetbrains.skia.Image.makeFromEncoded(file.readBytes()).toComposeImageBitmap() else null
            }.getOrNull()
        }
    }
    // Both branches use the same size and fileName as the description.
    bitmap?.let { Image(it, contentDescription = fileName, modifier = Modifier.size(20.dp)) }
        ?: Icon(Icons.Outlined.Image, contentDescription = fileName, modifier = Modifier.size(20.dp))
}
