package io.zaltabex.presentation.inspector.view

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.ButtonTrait
import io.zaltabex.domain.model.parameter.IconTrait
import io.zaltabex.domain.model.parameter.ImageTrait
import io.zaltabex.domain.model.parameter.TextFieldTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.domain.model.property.AssignableProperty
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.presentation.inspector.parameter.view.SectionHeader
import io.zaltabex.presentation.inspector.propertyeditor.view.IconPropertyEditor
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

/**
 * The parameters of the simple components: the text of a Text or Button, the label and placeholder
 * of a TextField, the URL of an Image and the icon of an Icon.
 */
@Composable
internal fun BasicTraitParamsInspector(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
) {
    when (val trait = node.trait.value) {
        is TextTrait -> {
            SectionHeader("TEXT")
            TextRow(project, "Text", trait.text, isLast = true) {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(text = it))
            }
        }

        is ButtonTrait -> {
            SectionHeader("BUTTON")
            TextRow(project, "Text", trait.text, isLast = true) {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(text = it))
            }
        }

        is TextFieldTrait -> {
            SectionHeader("TEXT FIELD")
            TextRow(project, "Label", trait.label) {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(label = it))
            }
            TextRow(project, "Placeholder", trait.placeholder, isLast = true) {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(placeholder = it))
            }
        }

        is ImageTrait -> {
            SectionHeader("IMAGE")
            TextRow(project, "URL", trait.url, isLast = true) {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(url = it))
            }
        }

        is IconTrait -> {
            SectionHeader("ICON")
            IconPropertyEditor(
                label = "Icon",
                onIconSelected = { composeNodeCallbacks.onTraitUpdated(node, trait.copy(imageVectorHolder = it)) },
                currentIcon = trait.imageVectorHolder?.imageVector,
            )
        }

        else -> Unit
    }
}

/** One text parameter, set as a fixed string. */
@Composable
private fun TextRow(
    project: Project,
    label: String,
    property: AssignableProperty?,
    isLast: Boolean = false,
    onTextChanged: (AssignableProperty) -> Unit,
) {
    InspectorRow(label, isLast = isLast) {
        BasicEditableTextProperty(
            value = property?.displayText(project).orEmpty(),
            onValueChange = { onTextChanged(StringProperty.StringIntrinsicValue(it)) },
            modifier = Modifier.width(160.dp),
        )
    }
}
