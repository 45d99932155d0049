package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource

import io.zaltabex.Res
import io.zaltabex.delete_icon
import io.zaltabex.ui.icon.ZaltaBexIcon

@Composable
private fun IconRequiredPropertyEditor(
    property: RequiredPropertyInEditor,
    widgetId: WidgetId,
    handleEvent: (Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    when (property.parameterData) {
        is Value -> {
            // A value that is not an AnyContentDrawerMapper makes this composable return early and
            // draw nothing.
            val value = property.parameterData.value
                    as? AnyContentDrawerMapper
                    ?: return
            //TODO
        }

        is ContentDrawerData -> {}
        // A required property with no data draws nothing here, while the optional editor offers an
        // add button for the same case.
        Empty -> {}
    }
}

@Composable
private fun IconOptionalPropertyEditor(
    property: OptionalPropertyInEditor,
    widgetId: WidgetId,
    handleEvent: (Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    when (property.parameterData) {
        is Value -> {
            val value = property.parameterData.value
                    as? AnyContentDrawerMapper
                    ?: return
            //TODO
        }

        is ContentDrawerData -> {}
        // An empty optional property is shown as a button with an add icon and the property's
        // label.
        Empty -> {
            TextButton(
                onClick = {}
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AddIcon()
                    // Predefined labels are resolved from string resources for the current locale,
                    // while custom labels are shown as given.
                    when(property.label) {
                        is PropertyLabelData.PredefinedLabel ->
                            Text(stringResource(property.label.stringResId))
                        is PropertyLabelData.CustomLabel ->
                            Text(property.label.label)
                    }
                }
            }
        }
    }
}

@Composable
private fun IconBuilder(

) {

}

@Composable
private fun AddIcon() {
    // The end padding keeps the icon from touching the label text beside it.
    ZaltaBexIcon(
        Icons.Default.Add,
        "",//TODO fix description
        Modifier
            .padding(end = 5.dp)
            .size(13.dp),
    )
}

@Composable
private fun DeleteIcon() {
    // Tinted with the theme's error color and sized 13dp to match the add icon.
    ZaltaBexIcon(
        Icons.Outlined.Delete,
        stringResource(Res.string.delete_icon),
        Modifier
            .size(13.dp),
        MaterialTheme.colorScheme.error,
    )
}
