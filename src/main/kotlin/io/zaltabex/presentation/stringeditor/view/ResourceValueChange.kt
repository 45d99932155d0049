/*
 * Binds one string resource to a value-update callback, so a per-locale editor needs to supply
 * only the locale and the new text.
 */
package io.zaltabex.presentation.stringeditor.view

import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.domain.model.project.string.StringResource

internal class ResourceValueChange(
    private val onUpdateStringResourceValue: (StringResource, ResourceLocale, String) -> Unit,
    private val resource: StringResource,
) : (ResourceLocale, String) -> Unit {
    override fun invoke(locale: ResourceLocale, value: String) {
        onUpdateStringResourceValue(resource, locale, value)
    }
}
