/*
 * A no-argument action that reports its fixed index to the focused-index callback when run.
 */
package io.zaltabex.presentation.datatype.view

internal class FocusedIndexSelection(
    private val onFocusedIndexUpdated: Function1<Int, Unit>,
    private val index: Int,
) : Function0<Unit> {
    override fun invoke() {
        this.onFocusedIndexUpdated.invoke(this.index)
    }
}
