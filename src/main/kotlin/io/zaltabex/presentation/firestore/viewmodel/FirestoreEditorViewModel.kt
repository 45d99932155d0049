/*
 * Drives the Firestore editor screen: UI events arrive in handleEvent and become
 * FirestoreCollectionOperationRequest calls on the shared project, and each successful change is
 * persisted through saveProject. A private connected flag, set only after configureFirestore
 * reports success in init, gates the remote steps: schema create, update and delete pushes, schema
 * inference on focus, and pulls from Firestore. Results come back as Resource values through
 * collect, and every UI-visible outcome is written with setState. After each successful operation
 * the code reads the collection list and data types back from project, so it relies on the
 * operation having changed that same object.
 */
package io.zaltabex.presentation.firestore.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.firestore.model.FirestoreCollectionOperationRequest
import io.zaltabex.domain.firestore.model.FirestoreSchemaRequest
import io.zaltabex.domain.firestore.model.FirestoreSyncState
import io.zaltabex.domain.firestore.model.SchemaField
import io.zaltabex.domain.firestore.model.SyncFromFirestoreRequest
import io.zaltabex.domain.firestore.model.toSchemaType
import io.zaltabex.domain.firestore.usecases.FirestoreEditorUseCases
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.presentation.mvi.MviViewModel
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * ViewModel for the Firebase Firestore tab.
 *
 * Uses [KoinComponent] to obtain a [FirestoreEditorUseCases] created with the current user
 * as a Koin parameter.
 *
 * Responsibilities:
 *  - **Auto-connect on startup**: fires [FirestoreEditorUseCases.configureFirestore] from init,
 *    then triggers a sync from Firestore.
 *  - **Schema sync**: pushes field-level changes to Firestore while connected.
 *  - **Refresh**: re-runs the sync from Firestore on request.
 *
 * All state mutations flow through MVI.
 */
class FirestoreEditorViewModel(
    private val user: KMAuthUser?,
    private val project: Project,
) : MviViewModel<FirestoreEditorContract.Event, FirestoreEditorContract.State, FirestoreEditorContract.Effect>(),
    KoinComponent {

    /**
     * Koin's inject is lazy, so the use cases are resolved with this user on first access. That
     * first access is in init when a Firebase project id exists, and otherwise on the first event.
     */
    private val useCases: FirestoreEditorUseCases by inject { parametersOf(user) }

    /** True once [FirestoreEditorUseCases.configureFirestore] succeeded for the current session. */
    private var connected = false

    /**
     * Without a Firebase project id nothing is configured, connected stays false, and the editor
     * works only on local project data.
     */
    init {
        project.firebaseAppInfoHolder.firebaseAppInfo.firebaseProjectId?.let { projectId ->
            // Auto-connect: configure Firestore, then sync the project from it.
            collect(useCases.configureFirestore(projectId)) { result ->
                if (result is Resource.Success && result.data) {
                    // Both the private flag and the state field are set. Later logic checks the
                    // flag, while the state field is there for the UI.
                    connected = true
                    setState { copy(firestoreConnected = true) }
                    // The sync runs only after a successful configure, which is the same condition
                    // the refresh event checks through connected.
                    syncFromFirestore()
                }
            }
        }
    }

    /**
     * The initial state has no focused collection, so field events are ignored until a collection
     * is focused or added.
     */
    override fun createInitialState(): FirestoreEditorContract.State =
        FirestoreEditorContract.State()

    // ─── Event dispatch ───────────────────────────────────────────────────────

    override fun handleEvent(event: FirestoreEditorContract.Event) {
        when (event) {
            is FirestoreEditorContract.Event.OnFirestoreCollectionAdded ->
                addCollection(event.collectionName, event.existingDataTypeId)

            is FirestoreEditorContract.Event.OnFocusedFirestoreCollectionIndexUpdated ->
                focusCollection(event.index)

            is FirestoreEditorContract.Event.OnDataFieldAdded -> {
                // Field events always target the currently focused collection, and they are
                // silently dropped when nothing is focused.
                val idx = currentState.focusedFirestoreCollectionIndex ?: return
                operateAndSync(
                    FirestoreCollectionOperationRequest.AddDataField(project, idx, event.dataField)
                )
            }
            is FirestoreEditorContract.Event.OnDataFieldNameUpdated -> {
                val idx = currentState.focusedFirestoreCollectionIndex ?: return
                operateAndSync(
                    FirestoreCollectionOperationRequest.UpdateDataFieldName(
                        project, idx, event.dataFieldIndex, event.inputName
                    )
                )
            }
            is FirestoreEditorContract.Event.OnDataFieldDefaultValueUpdated -> {
                val idx = currentState.focusedFirestoreCollectionIndex ?: return
                operateAndSync(
                    FirestoreCollectionOperationRequest.UpdateDataFieldType(
                        project, idx, event.dataFieldIndex, event.newFieldType
                    )
                )
            }
            is FirestoreEditorContract.Event.OnDeleteDataField -> {
                val idx = currentState.focusedFirestoreCollectionIndex ?: return
                operateAndSync(
                    FirestoreCollectionOperationRequest.DeleteDataField(project, idx, event.dataFieldIndex)
                )
            }
            // Deleting the relationship acts on the focused collection, not on an index carried by
            // the event.
            FirestoreEditorContract.Event.OnDeleteFirestoreCollectionRelationship ->
                deleteCollection()

            FirestoreEditorContract.Event.OnRefreshFromFirestore -> {
                // A refresh before a successful connect does nothing and shows no feedback.
                if (connected) syncFromFirestore()
            }
        }
    }

    // ─── Collection operations ────────────────────────────────────────────────

    private fun addCollection(collectionName: String, existingDataTypeId: String?) {
        // Any previous add error is cleared first, so a stale message does not linger while the
        // new request runs.
        setState { copy(collectionAddError = null) }
        collect(
            useCases.collectionOperation(
                FirestoreCollectionOperationRequest.AddCollection(
                    project = project,
                    collectionName = collectionName,
                    existingDataTypeId = existingDataTypeId,
                )
            )
        ) { result ->
            when (result) {
                is Resource.Success -> {
                    // This assumes the new collection was appended at the end. For example, two
                    // collections before the add gives a size of 3 and a focus index of 2.
                    val newIdx = project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.size - 1
                    setState { copy(focusedFirestoreCollectionIndex = newIdx, collectionAddError = null) }
                    if (connected) {
                        // The data type is looked up by the new collection's dataTypeId, whether
                        // that type was created for it or picked through existingDataTypeId. If no
                        // type matches, the schema push is skipped but the project is still saved.
                        val dataType = project.dataTypeHolder.dataTypes
                            .firstOrNull { it.id == project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.getOrNull(newIdx)?.dataTypeId }
                        if (dataType != null) syncCreateSchema(collectionName, dataType)
                    }
                    saveProject()
                }
                is Resource.Error -> setState { copy(collectionAddError = result.exception.message) }
            }
        }
    }

    /**
     * Focus is updated right away, even when offline, so the UI follows the selection before any
     * inference result arrives.
     */
    private fun focusCollection(index: Int) {
        setState { copy(focusedFirestoreCollectionIndex = index) }
        if (!connected) return
        // Infer the schema of the focused collection and save it on success.
        collect(
            useCases.collectionOperation(
                FirestoreCollectionOperationRequest.InferSchema(project, index)
            )
        ) { result -> if (result is Resource.Success) saveProject() }
    }

    private fun deleteCollection() {
        // The name is read before DeleteCollection runs, because once the entry is removed this
        // index may point to another collection or to none.
        val idx = currentState.focusedFirestoreCollectionIndex ?: return
        val collName = project.firebaseAppInfoHolder.firebaseAppInfo
            .firestoreCollections.getOrNull(idx)?.name ?: return
        if (connected) {
            // The remote schema delete is started without waiting, and its result is ignored, so
            // the local delete goes ahead even if Firestore rejects it.
            collect(useCases.syncSchema(FirestoreSchemaRequest.DeleteSchema(collName))) { }
        }
        collect(
            useCases.collectionOperation(
                FirestoreCollectionOperationRequest.DeleteCollection(project, idx)
            )
        ) { result ->
            if (result is Resource.Success) {
                val remaining = project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections
                // After a delete, focus moves to the first remaining collection, or clears when
                // the list is empty.
                setState { copy(focusedFirestoreCollectionIndex = if (remaining.isNotEmpty()) 0 else null) }
                saveProject()
            }
        }
    }

    /**
     * Runs a field operation and, on success, pushes the schema change to Firestore when connected,
     * then saves the project.
     */
    private fun operateAndSync(request: FirestoreCollectionOperationRequest) {
        // Failures are shown through the generic exception state. Nothing is synced or saved in
        // that case.
        collect(useCases.collectionOperation(request)) { result ->
            when (result) {
                is Resource.Success -> {
                    if (connected) {
                        // While connected, a missing focused index, collection or data type skips
                        // the schema push, but the project is still saved below.
                        val idx = currentState.focusedFirestoreCollectionIndex
                        // The focused index is read again when the result arrives, not taken from
                        // the request, so it follows the current focus.
                        val collection = idx?.let { project.firebaseAppInfoHolder.firebaseAppInfo
                            .firestoreCollections.getOrNull(it) }
                        val dataType = collection?.dataTypeId
                            ?.let { dtId -> project.dataTypeHolder.dataTypes.find { it.id == dtId } }
                        if (idx != null && dataType != null) syncUpdateSchema(dataType, idx)
                    }
                    saveProject()
                }
                is Resource.Error -> setState { copy(exception = result.exception) }
            }
        }
    }

    // ─── Background helpers ───────────────────────────────────────────────────

    private fun syncCreateSchema(collectionName: String, dataType: DataType) {
        // Each data field becomes a SchemaField pairing its variable name with its type converted
        // by toSchemaType.
        val fields = dataType.fields.map { SchemaField(it.variableName, it.fieldType.toSchemaType()) }
        setState { copy(syncState = FirestoreSyncState.Syncing("Creating '$collectionName'...")) }
        collect(useCases.syncSchema(FirestoreSchemaRequest.CreateSchema(collectionName, fields))) { res ->
            setState {
                // A failure without a message still yields an Error state, with an empty message.
                copy(syncState = when (res) {
                    is Resource.Success -> FirestoreSyncState.Synced
                    is Resource.Error   -> FirestoreSyncState.Error(res.exception.message ?: "")
                })
            }
        }
    }

    private fun syncUpdateSchema(dataType: DataType, idx: Int) {
        // An out-of-range index returns before any Syncing state is set, so the sync status stays
        // unchanged.
        val collName = project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.getOrNull(idx)?.name ?: return
        val fields = dataType.fields.map { SchemaField(it.variableName, it.fieldType.toSchemaType()) }
        setState { copy(syncState = FirestoreSyncState.Syncing("Updating '$collName'...")) }
        collect(useCases.syncSchema(FirestoreSchemaRequest.UpdateSchema(collName, fields))) { res ->
            setState {
                copy(syncState = when (res) {
                    is Resource.Success -> FirestoreSyncState.Synced
                    is Resource.Error   -> FirestoreSyncState.Error(res.exception.message ?: "")
                })
            }
        }
    }

    /**
     * The use case can move the focus through the callback passed in the request, which writes it
     * straight into state.
     */
    private fun syncFromFirestore() {
        setState { copy(syncState = FirestoreSyncState.Syncing("Checking Firestore...")) }
        // On success the project is saved before the status becomes Synced. A failure only resets
        // the status to Idle, so no error is shown.
        collect(useCases.syncFromFirestore(
            SyncFromFirestoreRequest(project = project) { idx ->
                setState { copy(focusedFirestoreCollectionIndex = idx) }
            }
        )) { result ->
            when (result) {
                is Resource.Success -> { saveProject(); setState { copy(syncState = FirestoreSyncState.Synced) } }
                is Resource.Error   -> setState { copy(syncState = FirestoreSyncState.Idle) }
            }
        }
    }

    /** Persists project and bumps [refreshTick] to notify the UI layer. */
    private fun saveProject() {
        // The update is tagged with the source "Firestore". refreshTick grows by one on each
        // successful save, so repeated saves still produce distinct states.
        collect(useCases.updateProject(UpdateProjectRequest(project = project, source = "Firestore"))) { result ->
            when (result) {
                is Resource.Success -> setState { copy(refreshTick = refreshTick + 1) }
                is Resource.Error   -> setState { copy(exception = result.exception) }
            }
        }
    }
}
