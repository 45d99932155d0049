/*
 * Maps a fixed value of a type to one editing control. Booleans get a labelled switch. Other types
 * get a one-line text field that parses each keystroke and reports only values that parse. The
 * field keeps its own text and uses the last reported value to tell an echo of its own edit from a
 * change made elsewhere.
 */
package io.zaltabex.presentation.inspector.action.view

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.property.AssignableProperty
import io.zaltabex.domain.model.property.BooleanProperty
import io.zaltabex.domain.model.property.FloatProperty
import io.zaltabex.domain.model.property.IntProperty
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.domain.model.type.ZaltaBexType

/**
 * Edits a fixed value of [type] for [label]: a switch for booleans, else a text field that only
 * reports text which parses as the type.
 */
@Composable
internal fun PropertyValueField(
    project: Project,
    label: String,
    property: AssignableProperty?,
    type: ZaltaBexType,
    onPropertyChanged: (AssignableProperty) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (type is ZaltaBexType.BooleanType) {
        Row(
            modifier = modifier.fillMaxWidth().padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
            // Anything but a boolean intrinsic value, null included, shows as off.
            Switch(
                checked = (property as? BooleanProperty.BooleanIntrinsicValue)?.value ?: false,
                onCheckedChange = { onPropertyChanged(BooleanProperty.BooleanIntrinsicValue(it)) },
            )
        }
        return
    }
    // The field keeps what was typed, even when it does not parse; only parsed values are reported.
    // A property set elsewhere replaces the text; the one this field reported last does not.
    val reported = remember(type::class) { mutableListOf(property) }
    // Keyed on the type's class, so switching from int to float, for example, restarts the text
    // from the property; null gives an empty field.
    var text by remember(type::class) { mutableStateOf(property?.displayText(project).orEmpty()) }
    // When the caller passes back the value this field last reported, the typed text stays as it
    // is, e.g. "1.50" is not rewritten from the property.
    if (property != reported[0]) {
        reported[0] = property
        text = property?.displayText(project).orEmpty()
    }
    // Used only for the error flag. For ints, "12" parses while "1.5" or empty text gives null;
    // types other than int and float accept any text, so they never show an error.
    val parsed: AssignableProperty? = when (type) {
        is ZaltaBexType.IntType -> text.toIntOrNull()?.let { IntProperty.IntIntrinsicValue(it) }
        is ZaltaBexType.FloatType -> text.toFloatOrNull()?.let { FloatProperty.FloatIntrinsicValue(it) }
        else -> StringProperty.StringIntrinsicValue(text)
    }
    OutlinedTextField(
        value = text,
        onValueChange = { newText ->
            text = newText
            when (type) {
                is ZaltaBexType.IntType -> newText.toIntOrNull()?.let { IntProperty.IntIntrinsicValue(it) }
                is ZaltaBexType.FloatType -> newText.toFloatOrNull()?.let { FloatProperty.FloatIntrinsicValue(it) }
                else -> StringProperty.StringIntrinsicValue(newText)
            }?.let {
                // Stored before the callback so the property coming back from the caller matches
                // the check above.
                reported[0] = it
                onPropertyChanged(it)
            }
        },
        label = { Text(label) },
        isError = parsed == null,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodySmall,
        modifier = modifier.fillMaxWidth().padding(vertical = 2.dp),
    )
}
