package io.zaltabex.domain.util

/**
 * [base] when no name in [exists] equals it, otherwise [base] with the lowest number from 1 up that
 * makes it unique ("name", "name1", "name2", ...).
 */
fun generateUniqueName(base: String, exists: Set<String>): String {
    if (base !in exists) return base
    var n = 1
    while ("$base$n" in exists) n++
    return "$base$n"
}
