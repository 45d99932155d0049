/*
 * Checks that unpacking a zip archive into a folder gives a Java home that JdkChecker accepts. It
 * also checks that an entry whose path climbs out of the target folder is refused before anything
 * is written outside it, and that a folder with a java launcher but no javac is not taken as a
 * JDK.
 */
package io.zaltabex.platform

import io.zaltabex.platform.wrapper.JdkChecker
import io.zaltabex.platform.wrapper.JdkDownloader
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.test.Test
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class JdkDownloaderTest {
    /**
     * Builds an in-memory zip with one entry per name and text pair; closing the ZipOutputStream
     * inside use writes the archive's central directory before the bytes are taken.
     */
    private fun zip(vararg entries: Pair<String, String>): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            entries.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
    }.toByteArray()

    @Test
    fun aZipJdkIsUnpackedWithRunnableTools() {
        val target = Files.createTempDirectory("jdk").toFile()
        JdkDownloader.extract(zip("jdk-17/bin/java" to "#!/bin/sh\n", "jdk-17/bin/javac" to "#!/bin/sh\n").inputStream(), target)

        assertTrue(JdkChecker.isValidJavaHome(target.resolve("jdk-17").path))
    }

    @Test
    fun anEntryOutsideTheFolderIsRefusedAndAFolderWithoutJavacIsNoJdk() {
        val target = Files.createTempDirectory("jdk").toFile()
        assertFailsWith<IllegalArgumentException> {
            JdkDownloader.extract(zip("../evil/bin/java" to "x").inputStream(), target)
        }
        assertFalse(target.parentFile.resolve("evil").exists())

        JdkDownloader.extract(zip("jre/bin/java" to "#!/bin/sh\n").inputStream(), target)
        assertFalse(JdkChecker.isValidJavaHome(target.resolve("jre").path))
        assertFalse(JdkChecker.isValidJavaHome(""))
    }
}
