/*
 * Renders the parameters section of the inspector for whichever trait a node carries.
 * ParamsInspector dispatches on the trait's runtime type. Each per-trait inspector then casts
 * node.trait.value to its own type, builds a new trait with copy for every edit and passes it to
 * composeNodeCallbacks.onTraitUpdated, so the node is never changed here directly. String fields
 * share one private row helper. Numbers, colours, icons, arrangement and alignment use their own
 * editors.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.BottomAppBarTrait
import io.zaltabex.domain.model.parameter.BoxTrait
import io.zaltabex.domain.model.parameter.ButtonTrait
import io.zaltabex.domain.model.parameter.CircularProgressTrait
import io.zaltabex.domain.model.parameter.ColumnTrait
import io.zaltabex.domain.model.parameter.ComposeTrait
import io.zaltabex.domain.model.parameter.IconButtonTrait
import io.zaltabex.domain.model.parameter.IconTrait
import io.zaltabex.domain.model.parameter.ImageTrait
import io.zaltabex.domain.model.parameter.LazyColumnTrait
import io.zaltabex.domain.model.parameter.LazyHorizontalGridTrait
import io.zaltabex.domain.model.parameter.LazyRowTrait
import io.zaltabex.domain.model.parameter.LottieAnimationTrait
import io.zaltabex.domain.model.parameter.MapTrait
import io.zaltabex.domain.model.parameter.RowTrait
import io.zaltabex.domain.model.parameter.SliderTrait
import io.zaltabex.domain.model.parameter.TabRowTrait
import io.zaltabex.domain.model.parameter.TextFieldTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.domain.model.property.AssignableProperty
import io.zaltabex.domain.model.property.ColorProperty
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.domain.model.type.ZaltaBexType
import io.zaltabex.editor.validator.FloatValidator
import io.zaltabex.presentation.inspector.propertyeditor.view.AlignmentVerticalPropertyEditor
import io.zaltabex.presentation.inspector.propertyeditor.view.ArrangementHorizontalPropertyEditor
import io.zaltabex.presentation.inspector.propertyeditor.view.IconPropertyEditor
import io.zaltabex.presentation.view.organisms.propertyeditor.AssignableColorPropertyEditor
import io.zaltabex.presentation.view.organisms.propertyeditor.AssignableEditableTextPropertyEditor
import io.zaltabex.presentation.inspector.tabs.view.TabRowInspector
import io.zaltabex.ui.InspectorRow
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

/**
 * The parameters section for [node]'s trait: the trait's own inspector, or nothing for traits
 * without parameters.
 */
@Composable
fun ParamsInspector(project: Project, node: ComposeNode, composeNodeCallbacks: ComposeNodeCallbacks) {
    // Each per-trait inspector casts with as, so it must only be reached once this when has
    // matched its type. Traits not listed render nothing. BottomAppBarParamsInspector takes node
    // before project, unlike the others, and TabRowInspector gets no callbacks.
    when (node.trait.value) {
        is TextTrait -> TextParamsInspector(project, node, composeNodeCallbacks)
        is ButtonTrait -> ButtonParamsInspector(project, node, composeNodeCallbacks)
        is TextFieldTrait -> TextFieldParamsInspector(project, node, composeNodeCallbacks)
        is ImageTrait -> ImageParamsInspector(project, node, composeNodeCallbacks)
        is IconTrait -> IconParamsInspector(project, node, composeNodeCallbacks)
        is IconButtonTrait -> IconButtonParamsInspector(project, node, composeNodeCallbacks)
        is BoxTrait -> BoxParamsInspector(node, composeNodeCallbacks)
        is ColumnTrait -> ColumnParamsInspector(node, composeNodeCallbacks)
        is RowTrait -> RowParamsInspector(node, composeNodeCallbacks)
        is LazyColumnTrait -> LazyColumnParamsInspector(node, composeNodeCallbacks)
        is LazyRowTrait -> LazyRowParamsInspector(node, composeNodeCallbacks)
        is LazyHorizontalGridTrait -> LazyHorizontalGridParamsInspector(project, node, composeNodeCallbacks)
        is CircularProgressTrait -> CircularProgressParamsInspector(project, node, composeNodeCallbacks)
        is SliderTrait -> SliderParamsInspector(project, node, composeNodeCallbacks)
        is BottomAppBarTrait -> BottomAppBarParamsInspector(node, project, composeNodeCallbacks)
        is MapTrait -> MapParamsInspector(project, node, composeNodeCallbacks)
        is LottieAnimationTrait -> LottieAnimationParamsInspector(project, node, composeNodeCallbacks)
        is TabRowTrait -> TabRowInspector(project, node)
        else -> Unit
    }
}

/** A text row editing a String property of the trait; [update] builds the new trait from the property. */
@Composable
private fun StringPropertyRow(
    project: Project,
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks,
    label: String,
    value: AssignableProperty?,
    isLast: Boolean = false,
    update: (StringProperty) -> ComposeTrait,
) {
    // isLast is forwarded to InspectorRow, so each caller marks the final row of its own section.
    InspectorRow(label, isLast) {
        // The label is empty because the row already shows it. The second callback argument is
        // ignored, and update turns the edited property into a whole new trait, for example
        // trait.copy(text = it).
        AssignableEditableTextPropertyEditor<StringProperty>(
            project = project,
            node = node,
            type = ZaltaBexType.StringType(),
            label = "",
            value = value,
            onValidPropertyChanged = { property, _ -> composeNodeCallbacks.onTraitUpdated(node, update(property)) },
            modifier = Modifier.width(160.dp),
            compact = true,
        )
    }
}

/** Text: the text, its font size (sp, empty for the theme's) and its colour. */
@Composable
fun TextParamsInspector(project: Project, node: ComposeNode, composeNodeCallbacks: ComposeNodeCallbacks) {
    // This cast relies on the dispatch in ParamsInspector having matched TextTrait.
    val trait = node.trait.value as TextTrait
    SectionHeader("TEXT")
    StringPropertyRow(project, node, composeNodeCallbacks, "Text", trait.text) { trait.copy(text = it) }
    InspectorRow("Font size (sp)") {
        // Whole sizes drop the decimal: 16f shows "16", 14.5f shows "14.5" and null shows empty.
        // Clearing the field gives null through toFloatOrNull, which unsets the size. Any other
        // value must be at least 1.
        BasicEditableTextProperty(
            value = trait.fontSize?.let { if (it % 1f == 0f) it.toInt().toString() else it.toString() } ?: "",
            onValueChange = { composeNodeCallbacks.onTraitUpdated(node, trait.copy(fontSize = it.toFloatOrNull())) },
            modifier = Modifier.width(80.dp),
            validator = FloatValidator(allowLessThanZero = false, allowEmpty = true, minValue = 1f)::validate,
            compact = true,
        )
    }
    // Reverting stores null in colorWrapper rather than a concrete default colour, which leaves
    // the colour unset.
    InspectorRow("Color", isLast = true) {
        AssignableColorPropertyEditor(
            project = project,
            node = node,
            param = ZaltaBexType.Color(),
            label = "",
            assignableProperty = trait.colorWrapper,
            onParamsUpdatedWithLazyListSource = { property: ColorProperty, _ -> composeNodeCallbacks.onTraitUpdated(node, trait.copy(colorWrapper = property)) },
            onRevertToZaltaBexTypeDefaultClicked = { composeNodeCallbacks.onTraitUpdated(node, trait.copy(colorWrapper = null)) },
            compact = true,
        )
    }
}

/** Button: its text. */
@Composable
fun ButtonParamsInspector(project: Project, node: ComposeNode, composeNodeCallbacks: ComposeNodeCallbacks) {
    // SectionHeader is followed by a single row, which is therefore marked isLast.
    val trait = node.trait.value as ButtonTrait
    SectionHeader("CONTENT")
    StringPropertyRow(project, node, composeNodeCallbacks, "Text", trait.text, isLast = true) { trait.copy(text = it) }
}

/** Text field: its label and placeholder. */
@Composable
fun TextFieldParamsInspector(project: Project, node: ComposeNode, composeNodeCallbacks: ComposeNodeCallbacks) {
    val trait = node.trait.value as TextFieldTrait
    SectionHeader("CONTENT")
    StringPropertyRow(project, node, composeNodeCallbacks, "Label", trait.label) { trait.copy(label = it) }
    StringPropertyRow(project, node, composeNodeCallbacks, "Placeholder", trait.placeholder, isLast = true) { trait.copy(placeholder = it) }
}

/** Image: the URL it loads. */
@Composable
fun ImageParamsInspector(project: Project, node: ComposeNode, composeNodeCallbacks: ComposeNodeCallbacks) {
    val trait = node.trait.value as ImageTrait
    SectionHeader("CONTENT")
    StringPropertyRow(project, node, composeNodeCallbacks, "URL", trait.url, isLast = true) { trait.copy(url = it) }
}

/** Icon: the Material icon and its tint. */
@Composable
fun IconParamsInspector(project: Project, node: ComposeNode, composeNodeCallbacks: ComposeNodeCallbacks) {
    val trait = node.trait.value as IconTrait
    SectionHeader("CONTENT")
    InspectorRow("Icon") {
        // The whole ImageVectorHolder is stored. Because no onIconDeleted is passed, the field
        // here never shows a delete button.
        IconPropertyEditor(
            label = "",
            onIconSelected = { composeNodeCallbacks.onTraitUpdated(node, trait.copy(imageVectorHolder = it)) },
            currentIcon = trait.imageVectorHolder?.imageVector,
            compact = true,
        )
    }
    // As with the text colour, reverting sets tint to null.
    InspectorRow("Tint", isLast = true) {
        AssignableColorPropertyEditor(
            project = project,
            node = node,
            param = ZaltaBexType.Color(),
            label = "",
            assignableProperty = trait.tint,
            onParamsUpdatedWithLazyListSource = { property: ColorProperty, _ -> composeNodeCallbacks.onTraitUpdated(node, trait.copy(tint = property)) },
            onRevertToZaltaBexTypeDefaultClicked = { composeNodeCallbacks.onTraitUpdated(node, trait.copy(tint = null)) },
            compact = true,
        )
    }
}

/** Row: horizontal arrangement (or a spacedBy gap) and vertical alignment, like the Column inspector. */
@Composable
fun RowParamsInspector(node: ComposeNode, composeNodeCallbacks: ComposeNodeCallbacks) {
    // RowTrait holds either a fixed arrangement or a spacedBy gap, never both. Each callback below
    // sets one of them and clears the other.
    val trait = node.trait.value as RowTrait
    SectionHeader("LAYOUT")
    InspectorRow("Arrangement") {
        // Choosing spacedBy keeps any earlier gap and otherwise starts at 8 dp. For example, with
        // horizontalSpacedByDp null, the trait becomes arrangement null and gap 8f.
        ArrangementHorizontalPropertyEditor(
            initialValue = trait.horizontalArrangementWrapper,
            spacedByDp = trait.horizontalSpacedByDp,
            onArrangementSelected = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(horizontalArrangementWrapper = it, horizontalSpacedByDp = null))
            },
            onSpacedByDpChanged = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(horizontalArrangementWrapper = null, horizontalSpacedByDp = it))
            },
            onSpacedBySelected = {
                composeNodeCallbacks.onTraitUpdated(node, trait.copy(horizontalArrangementWrapper = null, horizontalSpacedByDp = trait.horizontalSpacedByDp ?: 8f))
            },
        )
    }
    // The positional true is the isLast flag, marking this as the section's final row.
    InspectorRow("Alignment", true) {
        // Vertical alignment is independent of the arrangement above. This editor only replaces it
        // and never clears it.
        AlignmentVerticalPropertyEditor(
            initialValue = trait.verticalAlignmentWrapper,
            onAlignmentSelected = { composeNodeCallbacks.onTraitUpdated(node, trait.copy(verticalAlignmentWrapper = it)) },
        )
    }
}
