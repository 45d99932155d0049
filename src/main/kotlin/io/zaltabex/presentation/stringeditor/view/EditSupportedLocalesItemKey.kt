/*
 * Maps a list index to the key of the locale at that position, and an out-of-range index throws.
 */
package io.zaltabex.presentation.stringeditor.view

import io.zaltabex.domain.model.project.string.ResourceLocale

internal class EditSupportedLocalesItemKey(
    private val key: (ResourceLocale) -> Any,
    private val items: List<ResourceLocale>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
