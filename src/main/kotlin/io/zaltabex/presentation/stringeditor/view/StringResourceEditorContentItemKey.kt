/*
 * Maps a list index to the key of the string resource there, and an out-of-range index throws.
 */
package io.zaltabex.presentation.stringeditor.view

import io.zaltabex.domain.model.project.string.StringResource

internal class StringResourceEditorContentItemKey(
    private val key: (StringResource) -> Any,
    private val items: List<StringResource>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
