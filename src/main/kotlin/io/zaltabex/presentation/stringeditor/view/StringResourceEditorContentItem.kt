/*
 * Draws one string resource as an editable row in a lazy list. It binds the resource's id into
 * each edit callback, then passes these with the column widths and the shared horizontal scroll
 * state to StringResourceTableDataRow, and draws a divider below.
 */
package io.zaltabex.presentation.stringeditor.view

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.domain.model.project.string.StringResource

/** One table row per string resource, followed by a thin divider. */
@Composable
internal fun LazyItemScope.StringResourceRow(
    resource: StringResource,
    supportedLocales: List<ResourceLocale>,
    defaultLocale: ResourceLocale,
    isSelected: Boolean,
    onUpdateResourceSelection: (String, Boolean) -> Unit,
    onUpdateStringResourceKey: (String, String) -> Unit,
    onUpdateStringResourceDescription: (String, String) -> Unit,
    onUpdateStringResourceValue: (String, ResourceLocale, String) -> Unit,
    keyWidth: Dp,
    descriptionWidth: Dp,
    localeWidths: Map<ResourceLocale, Dp>,
    scrollState: ScrollState,
) {
    // Per-row callbacks are remembered against the outer callback and the row's resource.
    val onSelectionChange: (Boolean) -> Unit = remember(onUpdateResourceSelection, resource) {
        { selected -> onUpdateResourceSelection(resource.id, selected) }
    }
    // Keying on the whole resource, not just its id, recreates the lambda whenever the resource
    // value compares unequal to the last one.
    val onKeyChange: (String) -> Unit = remember(onUpdateStringResourceKey, resource) {
        { key -> onUpdateStringResourceKey(resource.id, key) }
    }
    // For example, typing "Title" in the row for id "r1" calls
    // onUpdateStringResourceDescription("r1", "Title").
    val onDescriptionChange: (String) -> Unit = remember(onUpdateStringResourceDescription, resource) {
        { description -> onUpdateStringResourceDescription(resource.id, description) }
    }
    // The data row supplies the locale, so this single callback serves every locale column.
    val onValueChange: (ResourceLocale, String) -> Unit = remember(onUpdateStringResourceValue, resource) {
        { locale, value -> onUpdateStringResourceValue(resource.id, locale, value) }
    }
    // Passing remembered lambdas keeps the arguments equal across recompositions, so Compose can
    // skip this row when nothing changed.
    StringResourceTableDataRow(
        resource = resource,
        supportedLocales = supportedLocales,
        defaultLocale = defaultLocale,
        isSelected = isSelected,
        onSelectionChange = onSelectionChange,
        onKeyChange = onKeyChange,
        onDescriptionChange = onDescriptionChange,
        onValueChange = onValueChange,
        keyWidth = keyWidth,
        descriptionWidth = descriptionWidth,
        localeWidths = localeWidths,
        scrollState = scrollState,
    )
    // The divider sits in the same item, so every row, the last included, ends with a 0.5 dp
    // outlineVariant line.
    HorizontalDivider(
        thickness = 0.5.dp,
        color = MaterialTheme.colorScheme.outlineVariant,
    )
}
