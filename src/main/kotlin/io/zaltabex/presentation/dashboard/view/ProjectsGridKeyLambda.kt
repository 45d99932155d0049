/*
 * Maps a grid index to the key of the item stored there.
 */
package io.zaltabex.presentation.dashboard.view

class ProjectsGridKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
