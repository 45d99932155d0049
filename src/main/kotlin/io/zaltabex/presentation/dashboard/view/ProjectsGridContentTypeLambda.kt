/*
 * Turns a per-item content-type function into one that takes a list index.
 */
package io.zaltabex.presentation.dashboard.view

class ProjectsGridContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
