/*
 * Chooses a type name from the first typed wrapper set, checking integer before double, and
 * falling back to String.
 */
package io.zaltabex.data.firestore.model

fun FirestoreFieldValue.toType(): String = when {
    integerValue != null -> "Int"
    doubleValue != null -> "Double"
    booleanValue != null -> "Boolean"
    timestampValue != null -> "String"
    else -> "String"
}
