/*
 * Shows a popup form that builds one ParameterWrapper from a name, a data type, list and optional
 * flags and a per-type default value, then passes it to onParameterConfirmed and closes. Every
 * field edits a single editedParameterWrapper state by replacing it with a copy. Two validation
 * results, one for the name and one for the default value, feed a derived isFormValid flag, and
 * that flag gates both the Confirm button and submitting with Enter. Escape, dismissing the popup
 * or pressing Cancel calls onDialogClosed without confirming. The data type dropdown lists
 * availableParameters, and when the project defines data types it adds a custom entry that opens a
 * nested class picker.
 */
package io.zaltabex.presentation.inspector.component.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp
import io.zaltabex.Res
import io.zaltabex.add_parameter
import io.zaltabex.data_type
import io.zaltabex.default_value
import io.zaltabex.is_list
import io.zaltabex.parameter_is_optional
import io.zaltabex.domain.model.parameter.wrapper.ColorWrapper
import io.zaltabex.domain.model.project.ParameterWrapper
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.copy
import io.zaltabex.editor.validator.FloatValidator
import io.zaltabex.editor.validator.IntValidator
import io.zaltabex.editor.validator.KotlinVariableNameValidator
import io.zaltabex.editor.validator.ValidateResult
import io.zaltabex.presentation.view.organisms.propertyeditor.BasicDropdownPropertyEditor
import io.zaltabex.presentation.view.organisms.propertyeditor.ColorPropertyEditor
import io.zaltabex.ui.modifier.moveFocusOnTab
import io.zaltabex.ui.popup.PositionCustomizablePopup
import io.zaltabex.ui.propertyeditor.BooleanPropertyEditor
import io.zaltabex.ui.textfield.SmallOutlinedTextField
import org.jetbrains.compose.resources.stringResource

/**
 * initialParameter seeds the form when an existing parameter is edited; null starts from an empty
 * StringParameter. listTypeAllowed set to false hides the is-list toggle. onDialogClosed is also
 * called right after onParameterConfirmed, so callers should close the dialog only in that
 * callback.
 */
@Composable
fun AddParameterDialog(
    project: Project,
    onDialogClosed: () -> Unit,
    onParameterConfirmed: (ParameterWrapper<*>) -> Unit,
    modifier: Modifier = Modifier,
    availableParameters: List<ParameterWrapper<*>> = ParameterWrapper.entries(),
    listTypeAllowed: Boolean = true,
    initialParameter: ParameterWrapper<*>? = null,
) {
    // remember keyed on onDialogClosed keeps the same lambda instance across recompositions until
    // the callback itself changes.
    PositionCustomizablePopup(
        onDismissRequest = remember(onDialogClosed) { { onDialogClosed() } },
        onKeyEvent = remember(onDialogClosed) { { event ->
            if (event.key == Key.Escape) {
                // Escape closes the dialog and returns true, which consumes the event.
                onDialogClosed()
                true
            } else {
                // Every other key returns false so it still reaches the focused field.
                false
            }
        } },
    ) {
        // The default-value editors below are mutually exclusive branches of one when, so
        // thirdRequester is attached to at most one of them at a time.
        val firstRequester = remember { FocusRequester() }
        val secondRequester = remember { FocusRequester() }
        val thirdRequester = remember { FocusRequester() }
        val fourthRequester = remember { FocusRequester() }
        val cancelRequester = remember { FocusRequester() }

        // Keyed on Unit, this runs once when the popup content enters composition, so the name
        // field gets focus on open and not on each recomposition.
        LaunchedEffect(Unit) {
            firstRequester.requestFocus()
        }
        // Offers a custom data type entry only when the project defines data types
        val allAvailableParameters = remember(availableParameters.size, project.dataTypeHolder.dataTypes.size) {
            if (project.dataTypeHolder.dataTypes.isNotEmpty()) {
                // The placeholder custom entry has an empty name and the first data type's id;
                // only its parameterType is read when it is picked, and the nested class picker
                // chooses the real data type afterwards.
                availableParameters + ParameterWrapper.CustomDataTypeParameter(
                    variableName = "",
                    dataTypeId = project.dataTypeHolder.dataTypes[0].id
                )
            } else {
                availableParameters
            }
        }

        // Unkeyed remember means a later change to initialParameter does not reset the form; the
        // value only changes through the editors below.
        var editedParameterWrapper by remember {
            mutableStateOf(
                initialParameter ?: ParameterWrapper.StringParameter(
                    variableName = "",
                )
            )
        }
        // Shared by the Confirm button and every Enter handler, so all of them submit the same
        // current wrapper and then close.
        val onConfirmParameter = {
            onParameterConfirmed(editedParameterWrapper)
            onDialogClosed()
        }

        Surface {

            Column(
                modifier = modifier
                    .width(320.dp)
                    .padding(16.dp),
            ) {
                // 320dp column width minus 16dp padding on each side leaves 288dp for the fields.
                val fieldWidth = 288.dp

                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(Res.string.add_parameter),
                        modifier = Modifier.padding(bottom = 16.dp),
                        style = MaterialTheme.typography.titleMedium,
                    )
                }

                // Validated from the initial name right away, so an edited parameter's existing
                // name is checked and Confirm reflects that before any typing.
                var parameterNameValidateResult: ValidateResult by remember {
                    mutableStateOf(
                        KotlinVariableNameValidator().validate(editedParameterWrapper.variableName)
                    )
                }
                // Starts as Success and is set to Failure only by the Int and Float default
                // editors; every other type leaves it untouched.
                var defaultValueValidateResult: ValidateResult by remember {
                    mutableStateOf(ValidateResult.Success)
                }
                // derivedStateOf reads both results, so composables that read isFormValid
                // recompose only when the combined boolean changes.
                val isFormValid by remember {
                    derivedStateOf {
                        defaultValueValidateResult is ValidateResult.Success && parameterNameValidateResult is ValidateResult.Success
                    }
                }
                // Each keystroke copies the wrapper with the new name and revalidates it, keeping
                // the name and its error state in step.
                SmallOutlinedTextField(
                    value = editedParameterWrapper.variableName,
                    onValueChange = { text ->
                        editedParameterWrapper = editedParameterWrapper.copy(
                            variableName = text,
                        )
                        parameterNameValidateResult = KotlinVariableNameValidator().validate(text)
                    },
                    modifier = Modifier
                        .focusRequester(firstRequester)
                        .moveFocusOnTab()
                        .width(fieldWidth)
                        .onKeyEvent { event ->
                            if (event.key == Key.Enter && isFormValid) {
                                // Enter submits only while the form is valid; otherwise it returns
                                // false and the key event continues.
                                onConfirmParameter()
                                true
                            } else {
                                false
                            }
                        },
                    label = { Text("Parameter name") },
                    supportingText = if (parameterNameValidateResult is ValidateResult.Failure) {
                        // An explicit cast is needed because a delegated var cannot be smart-cast
                        // after the is check.
                        val failure = parameterNameValidateResult as ValidateResult.Failure
                        @Composable { Text(failure.message) }
                    } else {
                        null
                    },
                    isError = parameterNameValidateResult is ValidateResult.Failure,
                    singleLine = true,
                    shape = RoundedCornerShape(8.dp),
                )

                // When editing, the starting index is the first entry whose parameterType matches,
                // or any custom entry if the initial parameter is custom. For example, an
                // IntParameter with entries [String, Int, …] starts at 1. No match gives -1, which
                // is coerced to 0.
                var dropDownSelectedIndex by remember {
                    mutableStateOf(
                        initialParameter?.let { initialParameter ->
                            allAvailableParameters.indexOfFirst {
                                (initialParameter is ParameterWrapper.CustomDataTypeParameter && it is ParameterWrapper.CustomDataTypeParameter)
                                        || it.parameterType == initialParameter.parameterType
                            }.coerceAtLeast(0)
                        } ?: 0
                    )
                }
                BasicDropdownPropertyEditor(
                    project = project,
                    items = remember(allAvailableParameters) {
                        // The custom entry gets a fixed label, and every other entry uses its
                        // type's display name.
                        allAvailableParameters.map {
                            if (it is ParameterWrapper.CustomDataTypeParameter) {
                                "Custom Data Type"
                            } else {
                                it.parameterType.displayName(project, false)
                            }
                        }
                    },
                    onItemSelected = { index, _ ->
                        editedParameterWrapper = editedParameterWrapper.copy(
                            parameterType = allAvailableParameters[index].parameterType
                        )
                        if (index != dropDownSelectedIndex) {
                            // The default-value error is cleared only when the selection actually
                            // changes, because the old type's text no longer applies; reselecting
                            // the same entry keeps the error.
                            defaultValueValidateResult = ValidateResult.Success
                        }
                        dropDownSelectedIndex = index
                    },
                    modifier = Modifier
                        .padding(top = 8.dp)
                        .focusRequester(secondRequester)
                        .moveFocusOnTab(),
                    label = stringResource(Res.string.data_type),
                    selectedIndex = dropDownSelectedIndex
                )
                if (editedParameterWrapper is ParameterWrapper.CustomDataTypeParameter) {
                    // A cast is needed for the same delegated-property reason; customParam is the
                    // snapshot from this composition.
                    val customParam = editedParameterWrapper as ParameterWrapper.CustomDataTypeParameter
                    // Picking a class builds a new CustomDataTypeParameter that keeps the id, name
                    // and optional flag and swaps in only the chosen dataTypeId.
                    BasicDropdownPropertyEditor(
                        project = project,
                        items = project.dataTypeHolder.dataTypes,
                        onItemSelected = { index, _ ->
                            val dataType = project.dataTypeHolder.dataTypes[index]
                            editedParameterWrapper = ParameterWrapper.CustomDataTypeParameter(
                                id = customParam.id,
                                variableName = customParam.variableName,
                                dataTypeId = dataType.id,
                                isOptional = customParam.isOptional,
                            )
                        },
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .width(fieldWidth),
                        label = "Class",
                        selectedIndex = project.dataTypeHolder.dataTypes.indexOfFirst {
                            // The selection follows the wrapper's dataTypeId; an id not found
                            // among the project's data types falls back to index 0.
                            it.id == customParam.dataTypeId
                        }.coerceAtLeast(0)
                    )
                }

                // The is-list toggle is shown only when lists are allowed and the parameter is not
                // a custom data type.
                if (listTypeAllowed) {
                    if (editedParameterWrapper !is ParameterWrapper.CustomDataTypeParameter) {
                        // Toggling rebuilds parameterType through copyWith(isList = …), which
                        // keeps the list flag inside the type rather than on the wrapper.
                        BooleanPropertyEditor(
                            value = editedParameterWrapper.parameterType.isList(),
                            name = stringResource(Res.string.is_list),
                            onValueChange = { new ->
                                val newPropertyType = editedParameterWrapper.parameterType.copyWith(isList = new)
                                editedParameterWrapper = editedParameterWrapper.copy(
                                    parameterType = newPropertyType
                                )
                            },
                        )
                    }
                }

                // Toggling optional resets the default-value error, so an invalid default in an
                // editor that is about to be hidden cannot keep Confirm disabled.
                BooleanPropertyEditor(
                    value = editedParameterWrapper.isOptional,
                    name = stringResource(Res.string.parameter_is_optional),
                    onValueChange = { newValue ->
                        editedParameterWrapper = editedParameterWrapper.copy(
                            isOptional = newValue
                        )
                        defaultValueValidateResult = ValidateResult.Success
                    },
                )
                // Default-value editors appear only for optional parameters, and never for custom
                // data types.
                if (editedParameterWrapper.isOptional && editedParameterWrapper !is ParameterWrapper.CustomDataTypeParameter) {
                    Column(
                        modifier = Modifier.padding(top = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The when binds a snapshot of the wrapper, and each branch's callback
                        // copies from that snapshot. This is correct because every change
                        // recomposes and rebinds the snapshot.
                        when (val parameter = editedParameterWrapper) {
                            is ParameterWrapper.BooleanParameter -> {
                                BooleanPropertyEditor(
                                    value = parameter.defaultValue,
                                    name = stringResource(Res.string.default_value),
                                    onValueChange = { new ->
                                        editedParameterWrapper = parameter.copy(
                                            defaultValue = new
                                        )
                                    },
                                    modifier = Modifier
                                        .focusRequester(thirdRequester)
                                        .moveFocusOnTab(),
                                )
                            }

                            is ParameterWrapper.IntParameter -> {
                                // The raw text is kept apart from the wrapper, so text the
                                // validator rejects stays visible while the wrapper keeps the last
                                // valid Int. Because this state lives inside the branch, leaving
                                // the Int type discards it.
                                var value by remember { mutableStateOf(parameter.defaultValue.toString()) }
                                SmallOutlinedTextField(
                                    value = value,
                                    onValueChange = { text ->
                                        val result = IntValidator().validate(text)
                                        if (result is ValidateResult.Success) {
                                            // The wrapper changes only on valid input. For
                                            // example, typing "12a" after "12" leaves defaultValue
                                            // at 12 and stores the Failure, which disables
                                            // Confirm.
                                            editedParameterWrapper = parameter.copy(
                                                defaultValue = text.toInt()
                                            )
                                        }
                                        defaultValueValidateResult = result
                                        value = text
                                    },
                                    modifier = Modifier
                                        .focusRequester(thirdRequester)
                                        .moveFocusOnTab()
                                        .width(fieldWidth)
                                        .onKeyEvent { event ->
                                            if (event.key == Key.Enter && isFormValid) {
                                                onConfirmParameter()
                                                true
                                            } else {
                                                false
                                            }
                                        },
                                    label = { Text(stringResource(Res.string.default_value)) },
                                    supportingText = if (defaultValueValidateResult is ValidateResult.Failure) {
                                        val failure = defaultValueValidateResult as ValidateResult.Failure
                                        @Composable { Text(failure.message) }
                                    } else {
                                        null
                                    },
                                    isError = defaultValueValidateResult is ValidateResult.Failure,
                                    singleLine = true,
                                    shape = RoundedCornerShape(8.dp),
                                )
                            }

                            is ParameterWrapper.FloatParameter -> {
                                // Same split as the Int editor: the displayed text can differ from
                                // the last valid Float stored in the wrapper.
                                var value by remember {
                                    mutableStateOf(
                                        parameter.defaultValue.toString()
                                    )
                                }
                                SmallOutlinedTextField(
                                    value = value,
                                    onValueChange = { text ->
                                        val result = FloatValidator().validate(text)
                                        if (result is ValidateResult.Success) {
                                            // toFloat runs only after FloatValidator returns
                                            // Success; a failure is still stored so that
                                            // isFormValid turns false.
                                            editedParameterWrapper = parameter.copy(
                                                defaultValue = text.toFloat()
                                            )
                                        }
                                        defaultValueValidateResult = result
                                        value = text
                                    },
                                    modifier = Modifier
                                        .focusRequester(thirdRequester)
                                        .moveFocusOnTab()
                                        .width(fieldWidth)
                                        .onKeyEvent { event ->
                                            if (event.key == Key.Enter && isFormValid) {
                                                onConfirmParameter()
                                                true
                                            } else {
                                                false
                                            }
                                        },
                                    label = { Text(stringResource(Res.string.default_value)) },
                                    supportingText = if (defaultValueValidateResult is ValidateResult.Failure) {
                                        val failure = defaultValueValidateResult as ValidateResult.Failure
                                        @Composable { Text(failure.message) }
                                    } else {
                                        null
                                    },
                                    isError = defaultValueValidateResult is ValidateResult.Failure,
                                    singleLine = true,
                                    shape = RoundedCornerShape(8.dp),
                                )
                            }

                            is ParameterWrapper.StringParameter -> {

                                // String defaults have no validator, so the text is written
                                // straight into the wrapper and defaultValueValidateResult stays
                                // as it was.
                                SmallOutlinedTextField(
                                    value = parameter.defaultValue,
                                    onValueChange = { text ->
                                        editedParameterWrapper = parameter.copy(
                                            defaultValue = text
                                        )
                                    },
                                    modifier = Modifier
                                        .focusRequester(thirdRequester)
                                        .moveFocusOnTab()
                                        .width(fieldWidth)
                                        .onKeyEvent { event ->
                                            if (event.key == Key.Enter && isFormValid) {
                                                onConfirmParameter()
                                                true
                                            } else {
                                                false
                                            }
                                        },
                                    label = { Text(stringResource(Res.string.default_value)) },
                                    singleLine = true,
                                    shape = RoundedCornerShape(8.dp),
                                )
                            }

                            is ParameterWrapper.ColorParameter -> {
                                // The current ColorWrapper is shown as-is; each callback below
                                // replaces it with a wrapper that sets only one of the two color
                                // slots.
                                val defaultValue = parameter.defaultValue
                                ColorPropertyEditor(
                                    label = stringResource(Res.string.default_value),
                                    value = defaultValue,
                                    onColorChanged = { color ->
                                        editedParameterWrapper = parameter.copy(
                                            defaultValue = ColorWrapper(null, color, null)
                                        )
                                    },
                                    onThemeColorChanged = { themeColor ->
                                        editedParameterWrapper = parameter.copy(
                                            defaultValue = ColorWrapper(null, null, themeColor)
                                        )
                                    },
                                    modifier = Modifier.focusRequester(thirdRequester),
                                )
                            }

                            is ParameterWrapper.CustomDataTypeParameter -> {}
                        }
                    }
                }

                // The weighted Spacer takes all the free width, which pushes both buttons to the
                // right edge.
                Row(
                    modifier = Modifier.padding(top = 16.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Spacer(modifier = Modifier.weight(1.0f))
                    // Cancel only closes; onParameterConfirmed is not called, so the edits are
                    // dropped.
                    TextButton(
                        onClick = {
                            onDialogClosed()
                        },
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .focusRequester(cancelRequester),
                        content = {
                            Text(text = "Cancel")
                        },
                    )
                    // Enabled only while isFormValid, which matches the condition the Enter
                    // handlers check.
                    OutlinedButton(
                        onClick = { onConfirmParameter() },
                        modifier = Modifier.focusRequester(fourthRequester),
                        enabled = isFormValid,
                        content = {
                            Text(text = "Confirm")
                        },
                    )
                }
            }
        }
    }
}
