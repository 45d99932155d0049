/*
 * Binds one string resource to a description-update callback, so a text change handler forwards
 * each new text together with that resource.
 */
package io.zaltabex.presentation.stringeditor.view

import io.zaltabex.domain.model.project.string.StringResource

internal class ResourceDescriptionChange(
    private val onUpdateStringResourceDescription: (StringResource, String) -> Unit,
    private val resource: StringResource,
) : (String) -> Unit {
    override fun invoke(it: String) {
        onUpdateStringResourceDescription(resource, it)
    }
}
