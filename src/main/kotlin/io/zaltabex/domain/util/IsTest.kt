package io.zaltabex.domain.util

/**
 * True when the code runs under tests (system property `zaltabex.test` is "true"): the toolbar then
 * writes the preview app without saving the project or running it.
 */
fun isTest(): Boolean = System.getProperty("zaltabex.test").toBoolean()
