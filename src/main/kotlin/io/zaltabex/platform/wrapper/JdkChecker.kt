package io.zaltabex.platform.wrapper

import java.io.File

/** Tells whether a folder is a JDK that can build and run the preview app. */
object JdkChecker {
    /** True when [javaHome] holds an executable `bin/java` (`bin/java.exe` on Windows) and `bin/javac`. */
    fun isValidJavaHome(javaHome: String): Boolean {
        if (javaHome.isBlank()) return false
        val bin = File(javaHome, "bin")
        fun tool(name: String) = listOf(File(bin, name), File(bin, "$name.exe")).any { it.isFile && it.canExecute() }
        return tool("java") && tool("javac")
    }
}
