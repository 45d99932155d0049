package io.zaltabex.platform.wrapper

import io.zaltabex.platform.appDataDir
import io.zaltabex.platform.getEnvVar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

/**
 * Downloads a JDK for the preview app and unpacks it under `<app data>/jdk`. The archive (tar.gz or
 * zip) comes from the system property `zaltabex.jdk.url`, else the environment variable
 * ZALTABEX_JDK_URL, else the Eclipse Temurin 17 build for this system from api.adoptium.net.
 */
object JdkDownloader {
    private val jdkDir: File get() = appDataDir.resolve("jdk")

    val downloadUrl: String
        get() = System.getProperty("zaltabex.jdk.url") ?: getEnvVar("ZALTABEX_JDK_URL") ?: defaultUrl()

    /** The Java home of the unpacked JDK, or null when the download or the archive failed. */
    suspend fun downloadAndExtract(): String? = withContext(Dispatchers.IO) {
        runCatching {
            val client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
            val response = client.send(HttpRequest.newBuilder(URI(downloadUrl)).GET().build(), HttpResponse.BodyHandlers.ofInputStream())
            val target = jdkDir.resolve("download-${System.currentTimeMillis()}")
            BufferedInputStream(response.body()).use {
                check(response.statusCode() in 200..299) { "JDK download failed: HTTP ${response.statusCode()}" }
                extract(it, target)
            }
            findJavaHome(target)?.absolutePath
        }.getOrNull()
    }

    /** Unpacks a zip or tar.gz [archive] into [target], keeping the executable bit of tar entries. */
    fun extract(archive: InputStream, target: File) {
        val input = if (archive.markSupported()) archive else BufferedInputStream(archive)
        input.mark(2)
        val gzip = input.read() == 0x1f && input.read() == 0x8b
        input.reset()
        if (gzip) extractTar(GZIPInputStream(input), target) else extractZip(ZipInputStream(input), target)
    }

    private fun extractZip(zip: ZipInputStream, target: File) {
        generateSequence { zip.nextEntry }.forEach { entry ->
            val file = safeFile(target, entry.name)
            if (entry.isDirectory) file.mkdirs() else {
                file.parentFile.mkdirs()
                file.outputStream().use { zip.copyTo(it) }
                if (file.parentFile.name == "bin") file.setExecutable(true)
            }
        }
    }

    // A tar file is 512-byte blocks: a header (name, mode, size, type) then the content, padded.
    private fun extractTar(tar: InputStream, target: File) {
        val header = ByteArray(512)
        var longName: String? = null
        while (tar.readNBytes(header, 0, 512) == 512 && header.any { it != 0.toByte() }) {
            val size = field(header, 124, 12).trim().ifEmpty { "0" }.toLong(8)
            val type = header[156].toInt().toChar()
            val name = longName ?: (field(header, 345, 155).let { if (it.isEmpty()) "" else "$it/" } + field(header, 0, 100))
            longName = null
            when (type) {
                'L' -> longName = tar.readNBytes(size.toInt()).decodeToString().trimEnd('\u0000')
                'x' -> longName = tar.readNBytes(size.toInt()).decodeToString().lineSequence()
                    .firstOrNull { " path=" in it }?.substringAfter("path=")
                '5' -> safeFile(target, name).mkdirs()
                '0', '\u0000' -> safeFile(target, name).apply {
                    parentFile.mkdirs()
                    outputStream().use { out -> copyBytes(tar, out, size) }
                    if (field(header, 100, 8).trim().ifEmpty { "0" }.toInt(8) and 0b001_000_000 != 0) setExecutable(true)
                }
                '2' -> safeFile(target, name).apply {
                    parentFile.mkdirs()
                    runCatching { Files.createSymbolicLink(toPath(), File(field(header, 157, 100)).toPath()) }
                }
            }
            // What the entry did not read of its content, then the padding to the next block.
            val read = if (type in setOf('L', 'x', '0', '\u0000')) size else 0
            tar.skipNBytes(size - read + (512 - size % 512) % 512)
        }
    }

    private fun copyBytes(input: InputStream, output: OutputStream, count: Long) {
        val buffer = ByteArray(64 * 1024)
        var left = count
        while (left > 0) {
            val n = input.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
            check(n > 0) { "The JDK archive ends too early" }
            output.write(buffer, 0, n)
            left -= n
        }
    }

    private fun field(header: ByteArray, offset: Int, length: Int): String =
        String(header, offset, length, Charsets.UTF_8).substringBefore('\u0000')

    private fun safeFile(root: File, name: String): File {
        val file = root.resolve(name).normalize()
        require(file.startsWith(root.normalize())) { "Entry outside the archive folder: $name" }
        return file
    }

    /** The folder under [root] (up to four levels down) that holds `bin/java`. */
    private fun findJavaHome(root: File): File? =
        root.walkTopDown().maxDepth(4).firstOrNull { dir ->
            dir.isDirectory && (File(dir, "bin/java").isFile || File(dir, "bin/java.exe").isFile)
        }

    private fun defaultUrl(): String {
        val osName = System.getProperty("os.name").orEmpty().lowercase()
        val os = when {
            "mac" in osName -> "mac"
            "win" in osName -> "windows"
            else -> "linux"
        }
        val arch = if (System.getProperty("os.arch").orEmpty() in setOf("aarch64", "arm64")) "aarch64" else "x64"
        return "https://api.adoptium.net/v3/binary/latest/17/ga/$os/$arch/jdk/hotspot/normal/eclipse"
    }
}
