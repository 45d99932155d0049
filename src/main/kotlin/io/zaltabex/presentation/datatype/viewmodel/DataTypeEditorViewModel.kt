/*
 * Turns editor events into data-type and enum operations on one project, and tracks which data
 * type and which enum are focused. handleEvent maps each event to a DataTypeOperationRequest and
 * passes it to operate, which collects the use case's result. On success, operate runs an optional
 * focus update and then saveProject, whose own success bumps refreshTick. A failure in either step
 * only lands in state.exception. Field and enum-value edits act on the focused index, so a focus
 * must be set before they do anything.
 */
package io.zaltabex.presentation.datatype.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.datatype.model.DataTypeOperationRequest
import io.zaltabex.domain.datatype.usecases.DataTypeEditorUseCases
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.presentation.mvi.MviViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Both user and project stay fixed for the view model's life, and every request is built against
 * this same project instance.
 */
class DataTypeEditorViewModel(
    private val user: KMAuthUser?,
    private val project: Project,
) : MviViewModel<
    DataTypeEditorContract.Event,
    DataTypeEditorContract.State,
    DataTypeEditorContract.Effect,
    >(), KoinComponent {

    /**
     * Koin resolves the use cases lazily on first access, passing user, which may be null, as the
     * injection parameter.
     */
    private val useCases: DataTypeEditorUseCases by inject { parametersOf(user) }

    override fun createInitialState(): DataTypeEditorContract.State =
        DataTypeEditorContract.State()

    override fun handleEvent(event: DataTypeEditorContract.Event) {
        // Branches that depend on focus read currentState first; while the relevant focused index
        // is null they return without running any operation or save.
        when (event) {
            is DataTypeEditorContract.Event.OnDataTypeAdded -> operate(
                DataTypeOperationRequest.AddDataType(project, event.dataTypeName),
            ) {
                // Runs only after success and reads the project's list at that point, so if the
                // holder now has four data types the focus becomes 3, the last entry.
                setState {
                    copy(
                        focusedDataTypeIndex = project.dataTypeHolder.dataTypes.size - 1,
                    )
                }
            }

            is DataTypeEditorContract.Event.OnDataTypeWithFieldsAdded -> operate(
                DataTypeOperationRequest.AddDataType(
                    project, event.dataTypeName, event.fields,
                ),
            ) {
                setState {
                    copy(
                        focusedDataTypeIndex = project.dataTypeHolder.dataTypes.size - 1,
                    )
                }
            }

            is DataTypeEditorContract.Event.OnDataTypeDeleted -> {
                // The deleted type is always the focused one, because the event carries no index
                // of its own.
                val dt = currentState.focusedDataTypeIndex ?: return
                operate(
                    DataTypeOperationRequest.DeleteDataType(project, dt),
                ) {
                    // After a deletion the focus resets to the first data type, or to null when
                    // none remain, so later field events are ignored until something is focused
                    // again.
                    setState { copy(focusedDataTypeIndex = if (project.dataTypeHolder.dataTypes.isNotEmpty()) 0 else null) }
                }
            }

            is DataTypeEditorContract.Event.OnDataFieldAdded -> {
                val dt = currentState.focusedDataTypeIndex ?: return
                operate(
                    DataTypeOperationRequest.AddDataField(project, dt, event.dataField),
                )
            }

            is DataTypeEditorContract.Event.OnDataFieldNameUpdated -> {
                val dt = currentState.focusedDataTypeIndex ?: return
                operate(
                    DataTypeOperationRequest.UpdateDataFieldName(
                        project, dt, event.index, event.inputName,
                    ),
                )
            }

            is DataTypeEditorContract.Event.OnDataFieldDefaultValueUpdated -> {
                val dt = currentState.focusedDataTypeIndex ?: return
                operate(
                    DataTypeOperationRequest.UpdateDataFieldType(
                        project, dt, event.index, event.newFieldType,
                    ),
                )
            }

            is DataTypeEditorContract.Event.OnFocusedDataTypeIndexUpdated -> setState { copy(focusedDataTypeIndex = event.index) }

            is DataTypeEditorContract.Event.OnDeleteDataField -> {
                val dt = currentState.focusedDataTypeIndex ?: return
                operate(
                    DataTypeOperationRequest.DeleteDataField(
                        project, dt, event.dataFieldIndex,
                    ),
                )
            }

            is DataTypeEditorContract.Event.OnFocusedEnumIndexUpdated -> setState { copy(focusedEnumIndex = event.index) }

            is DataTypeEditorContract.Event.OnEnumAdded -> operate(
                DataTypeOperationRequest.AddEnum(project, event.enumName),
            ) {
                // Same rule as for data types: if there are three enums after success, focus
                // becomes 2.
                setState {
                    copy(
                        focusedEnumIndex = project.customEnumHolder.enumList.size - 1,
                    )
                }
            }

            is DataTypeEditorContract.Event.OnEnumValueAdded -> {
                // Enum value events use focusedEnumIndex, which is separate from the data type
                // focus, so each selection survives changes to the other.
                val enumIdx = currentState.focusedEnumIndex ?: return
                operate(
                    DataTypeOperationRequest.AddEnumValue(project, enumIdx, event.enumValue),
                )
            }

            is DataTypeEditorContract.Event.OnEnumValueUpdated -> {
                val enumIdx = currentState.focusedEnumIndex ?: return
                operate(
                    DataTypeOperationRequest.UpdateEnumValue(
                        project, enumIdx, event.index, event.value,
                    ),
                )
            }

            is DataTypeEditorContract.Event.OnEnumDeleted -> {
                val enumIdx = currentState.focusedEnumIndex ?: return
                operate(
                    DataTypeOperationRequest.DeleteEnum(project, enumIdx),
                ) {
                    // Mirrors data type deletion: focus moves to the first enum, or to null when
                    // the list is empty.
                    setState { copy(focusedEnumIndex = if (project.customEnumHolder.enumList.isNotEmpty()) 0 else null) }
                }
            }

            is DataTypeEditorContract.Event.OnDeleteEnumValue -> {
                val enumIdx = currentState.focusedEnumIndex ?: return
                operate(
                    DataTypeOperationRequest.DeleteEnumValue(
                        project, enumIdx, event.enumValueIndex,
                    ),
                )
            }

            is DataTypeEditorContract.Event.OnSwapEnumValueIndexes -> {
                // from and to are passed unchanged as positions within the focused enum's values.
                val enumIdx = currentState.focusedEnumIndex ?: return
                operate(
                    DataTypeOperationRequest.SwapEnumValues(
                        project, enumIdx, event.from, event.to,
                    ),
                )
            }
        }
    }

    // Runs the operation and, on success, persists the project.
    private fun operate(
        request: DataTypeOperationRequest,
        onSuccess: (() -> Unit)? = null,
    ) {
        // Each result the use case emits is handled here; every Success triggers its own save, so
        // a flow emitting Success twice would persist twice.
        collect(useCases.dataTypeOperation(request)) { result ->
            when (result) {
                is Resource.Success -> {
                    onSuccess?.invoke()
                    // Saving happens only after a successful operation. An error only sets
                    // state.exception, and nothing is persisted.
                    saveProject()
                }

                is Resource.Error -> setState { copy(exception = result.exception) }
            }
        }
    }

    /**
     * Persists the whole project with a fixed source label. A successful save raises refreshTick
     * by one, for example from 4 to 5, which gives observers a new state even when nothing else in
     * it changed.
     */
    private fun saveProject() {
        collect(
            useCases.updateProject(
                UpdateProjectRequest(
                    project = project,
                    source = "Tipos de datos",
                ),
            ),
        ) { result ->
            when (result) {
                is Resource.Success -> setState { copy(refreshTick = refreshTick + 1) }
                is Resource.Error -> setState { copy(exception = result.exception) }
            }
        }
    }
}
