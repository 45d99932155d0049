/*
 * Builds a compact outlined text field by placing a BasicTextField inside Material 3's outlined
 * decoration box and container, with 8dp side and 6dp vertical padding. The field, the decoration
 * and the container share one interaction source and one color set, so focus and error drive the
 * text, outline and label together. Text and cursor colors are chosen here from the enabled and
 * error flags, and singleLine overrides maxLines.
 */
package io.zaltabex.ui.textfield

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/** A Material 3 outlined text field with tight padding and no 56dp minimum height, for dense forms. */
@Composable
fun SmallOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    maxLines: Int = Int.MAX_VALUE,
    label: @Composable (() -> Unit)? = null,
    supportingText: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    singleLine: Boolean = false,
    shape: Shape = OutlinedTextFieldDefaults.shape,
) {
    // Remembered so it survives recomposition. The same instance goes to BasicTextField,
    // DecorationBox and Container; with separate sources, the outline and label would not see
    // focus changes in the field.
    val interactionSource = remember { MutableInteractionSource() }
    // Passed to both the decoration box and the container, so the label and outline use the same
    // set the text color is taken from.
    val colors = OutlinedTextFieldDefaults.colors()
    // Branch order matters: a disabled field with isError true gets disabledTextColor. Focus is
    // not checked, so focused text also uses unfocusedTextColor.
    val textColor = when {
        !enabled -> colors.disabledTextColor
        isError -> colors.errorTextColor
        else -> colors.unfocusedTextColor
    }
    // With singleLine true, maxLines becomes 1 whatever value the caller passed.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = LocalTextStyle.current.copy(color = textColor),
        cursorBrush = SolidColor(if (isError) colors.errorCursorColor else colors.cursorColor),
        singleLine = singleLine,
        maxLines = if (singleLine) 1 else maxLines,
        interactionSource = interactionSource,
        decorationBox = { innerTextField ->
            OutlinedTextFieldDefaults.DecorationBox(
                value = value,
                innerTextField = innerTextField,
                enabled = enabled,
                singleLine = singleLine,
                visualTransformation = VisualTransformation.None,
                interactionSource = interactionSource,
                isError = isError,
                label = label,
                supportingText = supportingText,
                colors = colors,
                contentPadding = OutlinedTextFieldDefaults.contentPadding(start = 8.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
                container = {
                    OutlinedTextFieldDefaults.Container(
                        enabled = enabled,
                        isError = isError,
                        interactionSource = interactionSource,
                        colors = colors,
                        shape = shape,
                    )
                },
            )
        },
    )
}
