package io.zaltabex.ui.propertyeditor

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import io.zaltabex.editor.validator.ValidateResult

/**
 * A small text field for one inspector value. Each edit that [validator] accepts (every edit when
 * there is none) is passed to [onValueChange]; a rejected edit stays in the field, marked with the
 * validator's message, and is not passed on. While the field has no focus it shows [value].
 */
@Composable
fun BasicEditableTextProperty(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    validator: ((String) -> ValidateResult)? = null,
    placeholder: String? = null,
    suffix: String? = null,
    singleLine: Boolean = true,
    enabled: Boolean = true,
    compact: Boolean = false,
    selectOnFocus: Boolean = false,
) {
    var fieldValue by remember { mutableStateOf(TextFieldValue(value)) }
    var focused by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(value, focused) {
        if (!focused && fieldValue.text != value) {
            fieldValue = TextFieldValue(value)
            error = null
        }
    }
    val colors = MaterialTheme.colorScheme
    Column(modifier) {
        if (label.isNotEmpty()) {
            Text(label, style = MaterialTheme.typography.labelSmall, color = colors.onSurfaceVariant)
        }
        BasicTextField(
            value = fieldValue,
            onValueChange = { new ->
                val textChanged = new.text != fieldValue.text
                fieldValue = new
                if (textChanged) {
                    val result = validator?.invoke(new.text) ?: ValidateResult.Success
                    error = (result as? ValidateResult.Failure)?.message
                    if (result is ValidateResult.Success) onValueChange(new.text)
                }
            },
            enabled = enabled,
            singleLine = singleLine,
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = if (enabled) colors.onSurface else colors.onSurfaceVariant),
            cursorBrush = SolidColor(colors.primary),
            modifier = Modifier
                .widthIn(min = 40.dp)
                .onFocusChanged { state ->
                    if (state.isFocused && !focused && selectOnFocus) {
                        fieldValue = fieldValue.copy(selection = TextRange(0, fieldValue.text.length))
                    }
                    focused = state.isFocused
                },
            decorationBox = { inner ->
                Row(
                    modifier = Modifier
                        .border(
                            width = if (focused || error != null) 1.dp else 0.5.dp,
                            color = when {
                                error != null -> colors.error
                                focused -> colors.primary
                                else -> colors.outlineVariant
                            },
                            shape = RoundedCornerShape(6.dp),
                        )
                        .padding(horizontal = 8.dp, vertical = if (compact) 4.dp else 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.weight(1f, fill = false)) {
                        if (fieldValue.text.isEmpty() && placeholder != null) {
                            Text(placeholder, style = MaterialTheme.typography.bodyMedium, color = colors.onSurfaceVariant)
                        }
                        inner()
                    }
                    if (!suffix.isNullOrEmpty()) {
                        Text(suffix, style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
                    }
                }
            },
        )
        error?.let {
            Text(it, style = MaterialTheme.typography.labelSmall, color = colors.error)
        }
    }
}
