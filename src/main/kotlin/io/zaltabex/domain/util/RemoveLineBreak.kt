package io.zaltabex.domain.util

/** [text] on one line: each line break (and the spaces around it) becomes one space. */
fun removeLineBreak(text: String): String = text.replace(Regex("\\s*\\R\\s*"), " ").trim()
