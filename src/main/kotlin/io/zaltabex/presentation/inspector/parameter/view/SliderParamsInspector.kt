/*
 * Renders the inspector section for a slider node: a STATE group with editors for value and steps,
 * and a BEHAVIOR group with an editor for enabled. Each editor reads one field of the node's
 * SliderTrait. On a valid edit, or on a request for the default, it builds a copy of that trait
 * with only that field replaced and passes the copy to composeNodeCallbacks.onTraitUpdated.
 * Nothing is written to the node directly.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.parameter.SliderTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.domain.model.property.BooleanProperty
import io.zaltabex.domain.model.property.FloatProperty
import io.zaltabex.domain.model.property.IntProperty
import io.zaltabex.domain.model.type.ZaltaBexType
import io.zaltabex.editor.validator.FloatValidator
import io.zaltabex.editor.validator.IntValidator
import io.zaltabex.presentation.view.organisms.propertyeditor.AssignableBooleanPropertyEditor
import io.zaltabex.presentation.view.organisms.propertyeditor.AssignableEditableTextPropertyEditor
import io.zaltabex.ui.InspectorRow

@Composable
fun SliderParamsInspector(
  project: Project,
  node: ComposeNode,
  composeNodeCallbacks: ComposeNodeCallbacks,
) {
  // Precondition: the node's trait must be a SliderTrait, since any other trait type makes this
  // cast throw ClassCastException. Every copy below starts from this snapshot, so the untouched
  // fields keep the values read here.
  val trait = node.trait.value as SliderTrait

  SectionHeader(title = "STATE")

  InspectorRow(label = "Value") {
    // Input is checked by a FloatValidator built with bounds 0.0 to 1.0, and a default request
    // resets the value to FloatIntrinsicValue.
    AssignableEditableTextPropertyEditor<FloatProperty>(
      project = project,
      node = node,
      modifier = Modifier
        .width(80.dp),
      type = ZaltaBexType.FloatType(),
      label = "",
      value = trait.value,
      validateInput = FloatValidator(maxValue = 1.0f, minValue = 0.0f)::validate,
      onValidPropertyChanged = { newValue, _ ->
        composeNodeCallbacks.onTraitUpdated(
          node,
          trait.copy(
            value = newValue,
          ),
        )
      },
      onTraitPropertyDefaultRequest = {
        composeNodeCallbacks.onTraitUpdated(
          node,
          trait.copy(
            value = FloatProperty.FloatIntrinsicValue(),
          ),
        )
      },
    )
  }
  InspectorRow(label = "Steps", isLast = true) {
    // Steps is checked by an IntValidator with bounds 0 to 40, and a default request resets it to
    // IntIntrinsicValue.
    AssignableEditableTextPropertyEditor<IntProperty>(
      project = project,
      node = node,
      modifier = Modifier
        .width(80.dp),
      type = ZaltaBexType.IntType(),
      label = "",
      value = trait.steps,
      validateInput = IntValidator(maxValue = 40, minValue = 0)::validate,
      onValidPropertyChanged = { newValue, _ ->
        composeNodeCallbacks.onTraitUpdated(
          node,
          trait.copy(
            steps = newValue,
          ),
        )
      },
      onTraitPropertyDefaultRequest = {
        composeNodeCallbacks.onTraitUpdated(
          node,
          trait.copy(
            steps = IntProperty.IntIntrinsicValue(),
          ),
        )
      },
    )
  }

  SectionHeader(title = "BEHAVIOR")

  InspectorRow(label = "Enabled", isLast = true) {
    // No validator is passed here, so each change from the boolean editor, and a default request
    // (BooleanIntrinsicValue), goes straight into a copy of the trait.
    AssignableBooleanPropertyEditor(
      project = project,
      node = node,
      label = "",
      value = trait.enabled,
      onValidPropertyChanged = { newValue, _ ->
        composeNodeCallbacks.onTraitUpdated(
          node,
          trait.copy(
            enabled = newValue,
          ),
        )
      },
      onTraitPropertyDefaultRequest = {
        composeNodeCallbacks.onTraitUpdated(
          node,
          trait.copy(
            enabled = BooleanProperty.BooleanIntrinsicValue(),
          ),
        )
      },
    )
  }
}
