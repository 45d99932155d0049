/*
 * Maps a list index to the content type of the string resource at that position, and indices
 * outside the list throw.
 */
package io.zaltabex.presentation.stringeditor.view

import io.zaltabex.domain.model.project.string.StringResource

internal class StringResourceEditorContentItemContentType(
    private val contentType: (StringResource) -> Any?,
    private val items: List<StringResource>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
