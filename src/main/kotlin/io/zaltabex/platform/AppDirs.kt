package io.zaltabex.platform

import java.io.File

fun getEnvVar(name: String): String? = System.getenv(name)?.takeIf { it.isNotBlank() }

/**
 * Where ZaltaBex keeps its data: the system property `zaltabex.home`, else the environment
 * variable ZALTABEX_HOME, else `~/.zaltabex`.
 */
val appDataDir: File
    get() = File(System.getProperty("zaltabex.home") ?: getEnvVar("ZALTABEX_HOME") ?: "${System.getProperty("user.home")}/.zaltabex")

val cacheDir: File
    get() = appDataDir.resolve("cache")
