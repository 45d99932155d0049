/*
 * Presents and edits the list of API definitions inside one project, driven by events passed to
 * handleEvent. The view model holds the project itself and changes its apiHolder.apiDefinitions
 * list in place. After a change it persists the whole project through saveProject. It also listens
 * to the repository's editing-project stream, so a newer project object replaces both the field
 * and the state. The state records which definition is focused (by index), the copy being edited,
 * the last call's response, the selected JSON element and any error from a use case.
 */
package io.zaltabex.presentation.apieditor.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.apicall.model.ApiResponseUiState
import io.zaltabex.domain.apicall.model.SyncApiDataTypeRequest
import io.zaltabex.domain.apicall.usecases.ExecuteApiCallUseCase
import io.zaltabex.domain.apicall.usecases.SyncApiDataTypeUseCase
import io.zaltabex.domain.model.apieditor.ApiDefinition
import io.zaltabex.domain.model.apieditor.JsonWithJsonPath
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.issue.DestinationContext
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.domain.util.generateUniqueName
import io.zaltabex.presentation.mvi.MviViewModel
import kotlin.uuid.Uuid
import kotlinx.coroutines.flow.filter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * The project is a var so that later list edits land on the object the repository emitted last.
 */
class ApiEditorViewModel(
    private val kmAuthUser: KMAuthUser?,
    private var project: Project
) : MviViewModel<ApiEditorContract.Event, ApiEditorContract.State, ApiEditorContract.Effect>(), KoinComponent {

    /**
     * kmAuthUser is passed to Koin as a parameter when this use case is resolved; `by inject`
     * resolves it on first use.
     */
    private val updateProjectUseCase: UpdateProjectUseCase by inject { parametersOf(kmAuthUser) }
    private val executeApiCallUseCase: ExecuteApiCallUseCase by inject()
    private val syncApiDataTypeUseCase: SyncApiDataTypeUseCase by inject()

    init {
        // The filter reads the current project's id on each emission, so updates for other
        // projects are ignored.
        collect(updateProjectUseCase.repository.editingProject.filter { it.id == project.id }) { project ->
            // Later edits go to the project object saved last, not to a stale one.
            this.project = project
            setState { copy(editingProject = project) }
        }
    }

    override fun createInitialState(): ApiEditorContract.State {
        return ApiEditorContract.State(editingProject = project)
    }

    override fun handleEvent(event: ApiEditorContract.Event) {
        when (event) {
            is ApiEditorContract.Event.OnJsonElementSelected -> selectJsonElement(event.jsonWithJsonPath)
            is ApiEditorContract.Event.OnApiDefinitionUpdated -> updateApiDefinition(event.apiDefinition)
            is ApiEditorContract.Event.OnApiDefinitionSaved -> saveApiDefinition(event.apiDefinition)
            is ApiEditorContract.Event.OnFocusedApiDefinitionUpdated -> setState { copy(focusedApiIndex = event.index, apiDefinitionInEdit = project.apiHolder.apiDefinitions[event.index], apiResponse = ApiResponseUiState.NotStarted, selectedJsonElement = null) }
            is ApiEditorContract.Event.OnApiDefinitionCopied -> copyApiDefinition(event.apiDefinition)
            is ApiEditorContract.Event.OnApiDefinitionDeleted -> deleteApiDefinition(event.apiDefinition)
            is ApiEditorContract.Event.OnExecuteApiCall -> executeApiCall()
            is ApiEditorContract.Event.OnSetPendingFocus -> setPendingFocus(event.context)
            ApiEditorContract.Event.OnApiDefinitionCreated -> createApiDefinition()
            ApiEditorContract.Event.OnFocusedApiDefinitionDeleted -> deleteFocusedApiDefinition()
        }
    }

    /**
     * The selection is stored as the in-edit definition's example response and as the selected
     * element. If nothing is in edit, only the selection is set. The project list is untouched
     * until the definition is saved.
     */
    private fun selectJsonElement(jsonWithJsonPath: JsonWithJsonPath) {
        setState {
            copy(
                apiDefinitionInEdit = this.apiDefinitionInEdit?.copy(
                    exampleJsonResponse = jsonWithJsonPath
                ),
                selectedJsonElement = jsonWithJsonPath
            )
        }
    }

    /**
     * Only the state's in-edit copy is replaced; the project is then persisted with its list as it
     * stands.
     */
    private fun updateApiDefinition(apiDefinition: ApiDefinition?) {
        setState { copy(apiDefinitionInEdit = apiDefinition) }
        saveProject()
    }

    private fun createApiDefinition() {
        // Existing names are passed as a set, so the generated name does not clash with any of
        // them.
        val newApi = ApiDefinition(name = generateUniqueName("api", project.apiHolder.apiDefinitions.map { it.name }.toSet()))
        project.apiHolder.apiDefinitions.add(newApi)
        setState {
            copy(
                focusedApiIndex = project.apiHolder.apiDefinitions.size - 1,
                apiDefinitionInEdit = newApi,
                apiResponse = ApiResponseUiState.NotStarted,
                selectedJsonElement = null
            )
        }
        saveProject()
    }

    private fun saveApiDefinition(apiDefinition: ApiDefinition) {
        // With no focused index, nothing is written, synced or saved.
        currentState.focusedApiIndex?.let {
            // The list entry is replaced before the sync, so the sync request carries the updated
            // project.
            project.apiHolder.apiDefinitions[it] = apiDefinition
            collect(
                syncApiDataTypeUseCase(
                    SyncApiDataTypeRequest(project, apiDefinition)
                )
            ) {
                 // The project is saved only after the sync succeeds. On failure the error goes to
                 // state, while the in-memory list keeps the new definition.
                 when (it) {
                     is  Resource.Error -> setState { copy(exception = it.exception) }
                     is Resource.Success -> {
                         saveProject()
                     }
                 }
            }

        }
    }

    private fun deleteFocusedApiDefinition() {
        // The entry is removed by focused index, and the focus fields are cleared whether or not
        // anything was focused.
        currentState.focusedApiIndex?.let {
            project.apiHolder.apiDefinitions.removeAt(it)
            saveProject()
        }
        setState {
            copy(
                focusedApiIndex = null,
                apiDefinitionInEdit = null,
                apiResponse = ApiResponseUiState.NotStarted,
                selectedJsonElement = null
            )
        }
    }

    private fun copyApiDefinition(apiDefinition: ApiDefinition) {
        val newName = generateUniqueName(
            "${apiDefinition.name}_copy",
            project.apiHolder.apiDefinitions.map { it.name }.toSet()
        )
        // The copy gets a fresh random id, so id-based deletion and focus matching treat it apart
        // from its source. It is appended without taking focus.
        project.apiHolder.apiDefinitions.add(
            apiDefinition.copy(
                id = Uuid.random().toString(),
                name = newName
            )
        )
        saveProject()
    }

    private fun deleteApiDefinition(apiDefinition: ApiDefinition) {
        // Every entry with the matching id is removed. For example, with [a, b, c] and c in edit
        // at index 2, deleting a moves the focus to index 1.
        project.apiHolder.apiDefinitions.removeAll { it.id == apiDefinition.id }
        // The focus follows the definition in edit to its new index, or is cleared when it was deleted.
        val focusedIndex = project.apiHolder.apiDefinitions.indexOfFirst { it.id == currentState.apiDefinitionInEdit?.id }
        if (focusedIndex == -1) {
            setState { copy(focusedApiIndex = null, apiDefinitionInEdit = null, apiResponse = ApiResponseUiState.NotStarted, selectedJsonElement = null) }
        } else {
            setState { copy(focusedApiIndex = focusedIndex) }
        }
        saveProject()
    }

    /**
     * An unknown id leaves the state unchanged. Unlike a direct focus change, this does not reset
     * the response or the selected element.
     */
    private fun setPendingFocus(context: DestinationContext.ApiEditorScreen) {
        val index = project.apiHolder.apiDefinitions.indexOfFirst { it.id == context.apiId }
        if (index != -1) {
            setState {
                copy(
                    focusedApiIndex = index,
                    apiDefinitionInEdit = project.apiHolder.apiDefinitions[index]
                )
            }
        }
    }

    private fun executeApiCall() {
        // Without a definition in edit, the call is skipped and the state stays as it was.
        val api = currentState.apiDefinitionInEdit ?: return
        // Loading is set first, and each emitted result then replaces it with Success or Error.
        setState { copy(apiResponse = ApiResponseUiState.Loading) }
        collect(executeApiCallUseCase(api)) { result ->
            val uiState = when (result) {
                is Resource.Success -> ApiResponseUiState.Success(result.data)
                is Resource.Error -> ApiResponseUiState.Error(result.exception)
            }
            setState { copy(apiResponse = uiState) }
        }
    }

    private fun saveProject() {
        // Success needs no state change; only an error is recorded, in the state's exception
        // field.
        collect(updateProjectUseCase(UpdateProjectRequest(project))) {
            if (it is Resource.Error) {
                setState { copy(exception = it.exception) }
            }
        }
    }
}
