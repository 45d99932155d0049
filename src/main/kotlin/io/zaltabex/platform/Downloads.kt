package io.zaltabex.platform

import java.io.File

/**
 * The user's downloads folder: the system property `zaltabex.downloads.dir`, else the environment
 * variable ZALTABEX_DOWNLOADS_DIR, else `~/Downloads`.
 */
val downloadsDir: File
    get() = File(System.getProperty("zaltabex.downloads.dir") ?: getEnvVar("ZALTABEX_DOWNLOADS_DIR") ?: "${System.getProperty("user.home")}/Downloads")

/**
 * Copies the file at [filePath] into [downloadsDir] and returns the copy's path, or null when
 * there is no such file. A name already taken there gets " (1)", " (2)"… before its extension.
 */
fun copyFileToDownloads(filePath: String): String? {
    val source = File(filePath)
    if (!source.isFile) return null
    val folder = downloadsDir.apply { mkdirs() }
    var target = folder.resolve(source.name)
    var n = 1
    while (target.exists()) {
        val extension = source.extension.let { if (it.isEmpty()) "" else ".$it" }
        target = folder.resolve("${source.nameWithoutExtension} (${n++})$extension")
    }
    return source.copyTo(target).path
}
