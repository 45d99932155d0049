/*
 * Lists the three asset kinds that an upload-and-save request can be tagged with.
 */
package io.zaltabex.domain.appassets.model

enum class AssetType {
    AndroidSplash,
    IosSplash,
    Launcher
}
