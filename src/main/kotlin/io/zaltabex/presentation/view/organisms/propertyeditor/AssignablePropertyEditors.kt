/*
 * Composable editors that turn user input into intrinsic, literal property values and report each
 * one through a callback, always with a null lazy list source. Each editor is a row with its input
 * control and, only when a reset callback is given, a small reset button from the private
 * ResetButton helper. The text editor uses project to render the current value as text.
 */
package io.zaltabex.presentation.view.organisms.propertyeditor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Restore
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.lazylist.LazyListChildParams
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.AssignableProperty
import io.zaltabex.domain.model.property.BooleanProperty
import io.zaltabex.domain.model.property.ColorProperty
import io.zaltabex.domain.model.property.FloatProperty
import io.zaltabex.domain.model.property.IntProperty
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.domain.model.type.ZaltaBexType
import io.zaltabex.editor.validator.ValidateResult
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

/**
 * Edits a text-typed property of [node] as a literal of [type] (String, Int or Float). Each edit
 * that [validateInput] accepts (and that parses as [type]) is reported as the matching intrinsic
 * property [P], with no lazy list source. [onTraitPropertyDefaultRequest] adds a reset button.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun <P : AssignableProperty> AssignableEditableTextPropertyEditor(
    project: Project,
    node: ComposeNode,
    type: ZaltaBexType,
    label: String,
    value: AssignableProperty?,
    onValidPropertyChanged: (P, LazyListChildParams?) -> Unit,
    modifier: Modifier = Modifier,
    validateInput: ((String) -> ValidateResult)? = null,
    onTraitPropertyDefaultRequest: (() -> Unit)? = null,
    compact: Boolean = false,
) {
    // Here the caller's modifier goes to the text field and not to the Row, so the reset button
    // sits outside whatever size the caller sets.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        // A null value shows as an empty field. For Int and Float types the text is trimmed and
        // parsed, and text that fails to parse, such as `12a` for IntType, produces no callback at
        // all. Every other type passes the raw, untrimmed text as a String. The cast to P is not
        // checked at run time, so P must agree with type.
        BasicEditableTextProperty(
            value = value?.displayText(project) ?: "",
            onValueChange = { text ->
                val property: AssignableProperty? = when (type) {
                    is ZaltaBexType.IntType -> text.trim().toIntOrNull()?.let { IntProperty.IntIntrinsicValue(it) }
                    is ZaltaBexType.FloatType -> text.trim().toFloatOrNull()?.let { FloatProperty.FloatIntrinsicValue(it) }
                    else -> StringProperty.StringIntrinsicValue(text)
                }
                property?.let { onValidPropertyChanged(it as P, null) }
            },
            modifier = modifier,
            label = label,
            validator = validateInput,
            compact = compact,
        )
        // The reset button is added only when a default-reset callback is given.
        onTraitPropertyDefaultRequest?.let { ResetButton(it) }
    }
}

/** Edits a Boolean property of [node] with a switch; each change is reported as an intrinsic value. */
@Composable
fun AssignableBooleanPropertyEditor(
    project: Project,
    node: ComposeNode,
    label: String,
    value: AssignableProperty?,
    onValidPropertyChanged: (BooleanProperty, LazyListChildParams?) -> Unit,
    modifier: Modifier = Modifier,
    onTraitPropertyDefaultRequest: (() -> Unit)? = null,
) {
    // Unlike the text and colour editors, this one applies the caller's modifier to the whole Row.
    Row(modifier, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        // Only a BooleanIntrinsicValue is read. Any other property, or null, shows the switch as
        // off.
        Switch(
            checked = (value as? BooleanProperty.BooleanIntrinsicValue)?.value ?: false,
            onCheckedChange = { onValidPropertyChanged(BooleanProperty.BooleanIntrinsicValue(it), null) },
        )
        onTraitPropertyDefaultRequest?.let { ResetButton(it) }
    }
}

/**
 * Edits a Color property of [node] with [ColorPropertyEditor]: a fixed colour or a theme role, each
 * reported as a [ColorProperty.ColorIntrinsicValue]. [onRevertToZaltaBexTypeDefaultClicked] resets it.
 */
@Composable
fun AssignableColorPropertyEditor(
    project: Project,
    node: ComposeNode,
    param: ZaltaBexType,
    label: String,
    assignableProperty: AssignableProperty?,
    onParamsUpdatedWithLazyListSource: (ColorProperty, LazyListChildParams?) -> Unit,
    modifier: Modifier = Modifier,
    onRevertToZaltaBexTypeDefaultClicked: (() -> Unit)? = null,
    compact: Boolean = false,
) {
    // Anything other than an intrinsic colour, null included, leaves current null, and that null
    // is what ColorPropertyEditor receives as its value.
    val current = (assignableProperty as? ColorProperty.ColorIntrinsicValue)?.value
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(2.dp)) {
        // A fixed colour and a theme role both become a ColorWrapper with only one of color or
        // colorProvider set. Each is reported with no lazy list source.
        ColorPropertyEditor(
            label = label,
            value = current,
            onColorChanged = { color ->
                onParamsUpdatedWithLazyListSource(
                    ColorProperty.ColorIntrinsicValue(io.zaltabex.domain.model.parameter.wrapper.ColorWrapper(color = color)),
                    null,
                )
            },
            onThemeColorChanged = { role ->
                onParamsUpdatedWithLazyListSource(
                    ColorProperty.ColorIntrinsicValue(io.zaltabex.domain.model.parameter.wrapper.ColorWrapper(colorProvider = role)),
                    null,
                )
            },
            modifier = modifier,
        )
        // The reset button is shown only when a revert callback is passed.
        onRevertToZaltaBexTypeDefaultClicked?.let { ResetButton(it) }
    }
}

/**
 * A 24dp icon button with a 16dp restore icon and a fixed Spanish tooltip, shared by all three
 * editors.
 */
@Composable
private fun ResetButton(onClick: () -> Unit) {
    Tooltip("Restablecer valor por defecto") {
        IconButton(onClick = onClick, modifier = Modifier.size(24.dp)) {
            Icon(Icons.Outlined.Restore, contentDescription = "Restablecer", modifier = Modifier.size(16.dp))
        }
    }
}
