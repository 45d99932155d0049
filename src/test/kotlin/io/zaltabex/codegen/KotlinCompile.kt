package io.zaltabex.codegen

import org.jetbrains.kotlin.cli.common.ExitCode
import org.jetbrains.kotlin.cli.jvm.K2JVMCompiler
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.nio.file.Files

/**
 * Compiles Kotlin [files] with the Kotlin compiler of this build, against the test classpath (which
 * holds Compose) and with the Compose compiler plugin when the local Maven repository has it.
 * Returns the compiler's messages, or throws with them when it fails.
 */
fun compileKotlin(files: List<File>): String {
    val classpath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
    val repo = System.getProperty("maven.repo.local") ?: "${System.getProperty("user.home")}/.m2/repository"
    val version = KotlinVersion.CURRENT.toString()
    val composePlugin = File(repo, "org/jetbrains/kotlin/kotlin-compose-compiler-plugin-embeddable/$version/kotlin-compose-compiler-plugin-embeddable-$version.jar")
    val out = Files.createTempDirectory("generated-classes").toFile()
    val args = buildList {
        addAll(listOf("-no-stdlib", "-no-reflect", "-jvm-target", System.getProperty("java.specification.version"), "-classpath", classpath, "-d", out.path))
        if (composePlugin.isFile) add("-Xplugin=${composePlugin.path}")
        addAll(files.map { it.path })
    }
    val messages = ByteArrayOutputStream()
    val exit = K2JVMCompiler().exec(PrintStream(messages, true, Charsets.UTF_8), *args.toTypedArray())
    val text = messages.toString(Charsets.UTF_8)
    check(exit == ExitCode.OK) { "The generated code does not compile ($exit):\n$text" }
    return text
}
