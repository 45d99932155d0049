/*
 * Maps a list index to the content type of the locale at that position, and an index outside the
 * list throws.
 */
package io.zaltabex.presentation.stringeditor.view

import io.zaltabex.domain.model.project.string.ResourceLocale

internal class EditSupportedLocalesItemContentType(
    private val contentType: (ResourceLocale) -> Any?,
    private val items: List<ResourceLocale>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
