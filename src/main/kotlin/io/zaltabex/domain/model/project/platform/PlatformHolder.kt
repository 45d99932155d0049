package io.zaltabex.domain.model.project.platform

import kotlinx.serialization.Serializable

/** The platforms the generated app targets and their build settings. */
@Serializable
data class PlatformHolder(
    val webEnabled: Boolean = false,
    val desktopEnabled: Boolean = false,
    val macOsEnabled: Boolean = true,
    val windowsEnabled: Boolean = true,
    val linuxEnabled: Boolean = true,
    val kotlinVersion: String = "2.2.0",
    val minSdkVersion: Int = 24,
    val compileSdkVersion: Int = 36,
    val targetSdkVersion: Int = 36,
    val requestBroadAccessToMedia: Boolean = false,
    val useEdgeToEdge: Boolean = true,
    val minIosVersion: String = "15.0",
    val disableIpadSupport: Boolean = false,
    val importEmojiLibrary: Boolean = false,
    val bundleCanvasKitForOfflineUse: Boolean = false,
    val useWasm: Boolean = false,
    val corsProxyForImages: String? = null,
)
