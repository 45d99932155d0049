/*
 * Names the path of a built bundle to download, plus a text log callback.
 */
package io.zaltabex.domain.mobiledeployment.model

data class DownloadAabRequest(
    val aabPath: String,
    val onLog: (String) -> Unit,
)
