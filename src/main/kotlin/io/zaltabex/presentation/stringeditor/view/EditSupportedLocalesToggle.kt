/*
 * Toggles one locale in a shared selection, choosing add or remove from the flag captured at
 * creation rather than from the current set.
 */
package io.zaltabex.presentation.stringeditor.view

import androidx.compose.runtime.MutableState
import io.zaltabex.domain.model.project.string.ResourceLocale

internal class EditSupportedLocalesToggle(
    private val isSelected: Boolean,
    private val locale: ResourceLocale,
    private val selectedLocales: MutableState<Set<ResourceLocale>>,
) : () -> Unit {
    override fun invoke() {
        selectedLocales.value =
            if (isSelected) {
                selectedLocales.value - locale
            } else {
                selectedLocales.value + locale
            }
    }
}
