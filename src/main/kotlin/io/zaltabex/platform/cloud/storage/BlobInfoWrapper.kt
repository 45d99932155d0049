package io.zaltabex.platform.cloud.storage

import kotlinx.serialization.Serializable

/**
 * Where a stored object lives: its [bucket] ("" for an asset kept only on this device) and its
 * full object [name], such as `<user>/<project>/assets/logo.png`.
 */
@Serializable
data class BlobIdWrapper(val bucket: String, val name: String)

/**
 * A project asset as it is stored. [fileName] is the normalized name the editor shows and the
 * generated code uses. Equal wrappers are the same asset, so lists can remove by value.
 */
@Serializable
data class BlobInfoWrapper(val blobId: BlobIdWrapper, val fileName: String)

/** A downloaded object: its bytes, null when the storage answered without a body. */
class BlobWrapper(val contentBytes: ByteArray?)
