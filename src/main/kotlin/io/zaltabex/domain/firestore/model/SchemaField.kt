/*
 * Names a field and holds its type as text, such as "List<Int>".
 */
package io.zaltabex.domain.firestore.model

data class SchemaField(val name: String, val type: String)
