/*
 * Adds or removes one locale in a shared selection, following the checked value passed in.
 */
package io.zaltabex.presentation.stringeditor.view

import androidx.compose.runtime.MutableState
import io.zaltabex.domain.model.project.string.ResourceLocale

internal class EditSupportedLocalesCheckChange(
    private val locale: ResourceLocale,
    private val selectedLocales: MutableState<Set<ResourceLocale>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // A new set is assigned each time, and re-adding a present locale or removing an absent
        // one gives an equal set.
        selectedLocales.value =
            if (checked) {
                selectedLocales.value + locale
            } else {
                selectedLocales.value - locale
            }
    }
}
