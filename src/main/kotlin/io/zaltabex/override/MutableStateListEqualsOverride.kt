package io.zaltabex.override

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * An empty snapshot state list (Compose redraws whatever reads it when it changes) that, unlike a
 * plain [SnapshotStateList], equals any list holding the same elements, so data classes holding it
 * compare by content.
 */
fun <T> mutableStateListEqualsOverrideOf(): MutableList<T> = StateListEqualsOverride(mutableStateListOf())

private class StateListEqualsOverride<T>(private val list: SnapshotStateList<T>) : MutableList<T> by list {
    override fun equals(other: Any?): Boolean = other is List<*> && list.toList() == other

    override fun hashCode(): Int = list.toList().hashCode()

    override fun toString(): String = list.toList().toString()
}
