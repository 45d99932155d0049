/*
 * Stores the index captured at construction as the data field pending deletion, through
 * setDataFieldToBeDeleted on the shared MutableState.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.runtime.MutableState

internal class DataFieldDeleteRequest(
    private val index: Int,
    private val indexOfDataFieldToBeDeleted: MutableState<Int?>,
) : Function1<Int, Unit> {
    override fun invoke(it: Int) {
        indexOfDataFieldToBeDeleted.setDataFieldToBeDeleted(index = index)
    }
}
