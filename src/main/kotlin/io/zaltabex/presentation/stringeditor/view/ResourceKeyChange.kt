/*
 * Binds one string resource to a key-update callback, passing each new text along with that
 * resource.
 */
package io.zaltabex.presentation.stringeditor.view

import io.zaltabex.domain.model.project.string.StringResource

internal class ResourceKeyChange(
    private val onUpdateStringResourceKey: (StringResource, String) -> Unit,
    private val resource: StringResource,
) : (String) -> Unit {
    override fun invoke(it: String) {
        onUpdateStringResourceKey(resource, it)
    }
}
