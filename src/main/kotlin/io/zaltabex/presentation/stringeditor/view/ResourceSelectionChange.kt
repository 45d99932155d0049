/*
 * Forwards a selection change for one resource, passing only its id, not the resource itself,
 * along with the new flag.
 */
package io.zaltabex.presentation.stringeditor.view

import io.zaltabex.domain.model.project.string.StringResource

internal class ResourceSelectionChange(
    private val onUpdateResourceSelection: (String, Boolean) -> Unit,
    private val resource: StringResource,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        onUpdateResourceSelection(resource.id, it)
    }
}
