/*
 * Describes one node in a diff by label, component type, change kind and nesting depth.
 */
package io.zaltabex.domain.git.model

data class NodeDiff(
    val label: String,
    val componentType: String,
    val kind: ChangeKind,
    val depth: Int,
)
