package io.zaltabex.domain.util

/**
 * This text as a Kotlin variable name: every character that can't be in a name becomes "_", the
 * first letter is lower case, and a name that is empty or would start with a digit gets "v" in
 * front ("User Name" gives "user_Name", "1st" gives "v1st").
 */
fun String.asVariableName(): String {
    val name = trim().replace(Regex("[^A-Za-z0-9_]"), "_").replaceFirstChar { it.lowercase() }
    return if (name.isEmpty() || name.first().isDigit()) "v$name" else name
}
