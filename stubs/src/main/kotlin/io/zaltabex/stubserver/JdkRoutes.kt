// Stand-in server: a JDK download, for the editor's "download a JDK" step of run preview. The
// archive holds no Java: its `bin/java` and `bin/javac` are shell scripts that only print a
// version, enough for the JDK check and the preview stand-in toolchain.
package io.zaltabex.stubserver

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

/** `GET /jdk/...` gives a tar.gz with one folder `stand-in-jdk-17` (bin/java, bin/javac, release). */
fun jdkRoutes() = listOf(
    Route("/jdk") { exchange ->
        val archive = standInJdkArchive()
        exchange.responseHeaders.add("Content-Type", "application/gzip")
        exchange.sendResponseHeaders(200, archive.size.toLong())
        exchange.responseBody.write(archive)
    },
)

private fun standInJdkArchive(): ByteArray {
    val script = { tool: String -> "#!/bin/sh\necho 'openjdk version \"17.0.0\" (stand-in $tool of the stand-in server)' >&2\n" }
    val bytes = ByteArrayOutputStream()
    GZIPOutputStream(bytes).use { gzip ->
        gzip.write(tarEntry("stand-in-jdk-17/", "", directory = true))
        gzip.write(tarEntry("stand-in-jdk-17/release", "JAVA_VERSION=\"17.0.0\"\n"))
        gzip.write(tarEntry("stand-in-jdk-17/bin/", "", directory = true))
        gzip.write(tarEntry("stand-in-jdk-17/bin/java", script("java"), executable = true))
        gzip.write(tarEntry("stand-in-jdk-17/bin/javac", script("javac"), executable = true))
        gzip.write(ByteArray(1024))
    }
    return bytes.toByteArray()
}

/** One ustar entry: a 512-byte header, then [text] padded to a whole number of blocks. */
private fun tarEntry(name: String, text: String, directory: Boolean = false, executable: Boolean = false): ByteArray {
    val content = text.toByteArray()
    val header = ByteArray(512)
    fun put(offset: Int, value: String) = value.toByteArray().copyInto(header, offset)
    put(0, name)
    put(100, if (directory || executable) "0000755" else "0000644")
    put(108, "0000000")
    put(116, "0000000")
    put(124, content.size.toString(8).padStart(11, '0'))
    put(136, (System.currentTimeMillis() / 1000).toString(8).padStart(11, '0'))
    put(148, "        ")
    header[156] = (if (directory) '5' else '0').code.toByte()
    put(257, "ustar")
    put(263, "00")
    put(148, (header.sumOf { it.toInt() and 0xff }).toString(8).padStart(6, '0') + "\u0000 ")
    val padding = (512 - content.size % 512) % 512
    return header + content + ByteArray(padding)
}
