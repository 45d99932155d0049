/*
 * Exercises FirestoreEditorViewModel end to end. Each test seeds Firestore documents over HTTP on
 * the local server, builds a view model on a project from ProjectRepositoryImpl and sends it
 * events. It then checks the in-memory project, the project as reloaded from the repository, and
 * each collection's `_schema` document on the server. Syncs and saves run in the background, so
 * every such check polls through waitFor, savedWhen or the state's refreshTick and syncState.
 * Every test in this class and FirestoreEditorScreenTest share the companion's lazy server.
 */
package io.zaltabex.firestore

import com.sun.net.httpserver.HttpServer
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.firebase.usecases.AuthSessionUseCase
import io.zaltabex.domain.firebase.usecases.SignInWithGoogleUseCase
import io.zaltabex.domain.firestore.model.FirestoreSyncState
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.firebase.FirebaseAppInfo
import io.zaltabex.domain.model.project.firebase.FirestoreCollection
import io.zaltabex.network.googleApiUrl
import io.zaltabex.presentation.firestore.viewmodel.FirestoreEditorContract.Event
import io.zaltabex.presentation.firestore.viewmodel.FirestoreEditorViewModel
import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.context.GlobalContext
import java.util.UUID
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.test.fail

/**
 * The Firestore editor's jobs through its view model, use cases, repository and the project store,
 * with Firestore played by the stand-in server.
 */
class FirestoreEditorTest {
    private val user = KMAuthUser(id = "google:firestore@example.com", name = "Fer", email = "firestore@example.com")
    /**
     * The repository uses the same user as the view models, so saved() reloads what they store.
     */
    private val repository = ProjectRepositoryImpl(user)
    /**
     * Random per test instance and part of every documents URL, so each test reads only the
     * documents it wrote itself.
     */
    private val firebaseProjectId = "fs-" + UUID.randomUUID().toString().take(8)
    /**
     * Resolved lazily because GlobalContext.get() only works once Koin is running; setUp's
     * TestEnv.start() comes before any helper touches http.
     */
    private val http by lazy { GlobalContext.get().get<HttpClient>() }

    @BeforeTest
    fun setUp() {
        TestEnv.start()
        // Touching the lazy value starts the server and sets zaltabex.google.apis.url before
        // sign-in or any documents URL is built.
        stubServer
        System.setProperty("zaltabex.google.account.email", "firestore@example.com")
        // The view model connects only with this session;
        // withoutAGoogleSessionTheEditorDoesNotConnect clears it again to test the opposite case.
        runBlocking { GlobalContext.get().get<SignInWithGoogleUseCase>()() }
    }

    // ─── Jobs ─────────────────────────────────────────────────────────────────

    @Test
    fun connectsAndTakesTheRemoteCollectionsWithTheirFields() {
        // Fields use Firestore's typed value JSON; the assertion below expects stringValue,
        // integerValue and timestampValue to map to String, Int and Instant.
        putDoc("users", "u1", """{"name":{"stringValue":"Ana"},"age":{"integerValue":"31"},"joined":{"timestampValue":"2024-01-02T00:00:00Z"}}""")
        val project = newProject(connected = true)
        val vm = FirestoreEditorViewModel(user, project)
        // The test polls until the state reads Synced and refreshTick has moved past 0, and only
        // then treats the remote collections as pulled into the project.
        waitFor { vm.state.value.syncState == FirestoreSyncState.Synced && vm.state.value.refreshTick > 0 }

        assertTrue(vm.state.value.firestoreConnected)
        // The one collection found is focused at index 0 without any selection event.
        assertEquals(0, vm.state.value.focusedFirestoreCollectionIndex)
        val saved = saved(project)
        val collection = saved.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.single()
        assertEquals("users", collection.name)
        // The collection points to its data type through dataTypeId, and the data type is named
        // after the collection.
        val dataType = saved.dataTypeHolder.dataTypes.single { it.id == collection.dataTypeId }
        assertEquals("users", dataType.className)
        assertEquals(
            listOf("name" to FieldType.String(), "age" to FieldType.Int(), "joined" to FieldType.Instant()),
            dataType.fields.map { it.variableName to it.fieldType },
        )
        // The schema went back to Firestore as the collection's _schema document.
        waitFor { schemaTypes("users") == mapOf("name" to "stringValue", "age" to "integerValue", "joined" to "timestampValue") }
    }

    @Test
    fun refreshDropsCollectionsGoneFromFirestoreAndAddsNewOnes() {
        putDoc("users", "u1", """{"name":{"stringValue":"Ana"}}""")
        val project = newProject(connected = true)
        val vm = FirestoreEditorViewModel(user, project)
        waitFor { vm.state.value.refreshTick > 0 }

        // The test deletes both the data document and the _schema document, which leaves users
        // with no documents on the server.
        deleteDoc("users", "u1")
        deleteDoc("users", "_schema")
        putDoc("orders", "o1", """{"total":{"doubleValue":9.5},"paid":{"booleanValue":true}}""")
        // The tick is read before the event, so the wait below only passes on a refresh that
        // finished after the server changes.
        val tick = vm.state.value.refreshTick
        vm.setEvent(Event.OnRefreshFromFirestore)
        waitFor { vm.state.value.refreshTick > tick && vm.state.value.syncState == FirestoreSyncState.Synced }

        val saved = saved(project)
        assertEquals(listOf("orders"), saved.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.map { it.name })
        val orders = saved.dataTypeHolder.dataTypes.single { it.className == "orders" }
        assertEquals(listOf("total" to FieldType.Float(), "paid" to FieldType.Boolean()), orders.fields.map { it.variableName to it.fieldType })
    }

    @Test
    fun addCollectionCreatesItsSchemaAndRefusesATakenName() {
        val project = newProject(connected = true)
        val vm = FirestoreEditorViewModel(user, project)
        waitFor { vm.state.value.syncState == FirestoreSyncState.Synced }

        // A null data type id makes the editor create a new data type named after the collection.
        vm.setEvent(Event.OnFirestoreCollectionAdded("products", null))
        // schemaTypes gives null until the _schema document exists, so its appearance marks the
        // add as written to the server.
        waitFor { schemaTypes("products") != null }
        assertEquals(0, vm.state.value.focusedFirestoreCollectionIndex)
        val saved = savedWhen(project) { it.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.isNotEmpty() }
        val collection = saved.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.single()
        assertEquals("products", saved.dataTypeHolder.dataTypes.single { it.id == collection.dataTypeId }.className)

        // The second add with the taken name must change nothing; the view model reports the
        // refusal in collectionAddError.
        vm.setEvent(Event.OnFirestoreCollectionAdded("products", null))
        waitFor { vm.state.value.collectionAddError != null }
        assertEquals("A collection named 'products' already exists", vm.state.value.collectionAddError)
        // The in-memory project is checked here because the view model edits it in place.
        assertEquals(1, project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.size)
    }

    @Test
    fun addCollectionLinksAnExistingDataTypeAndWritesItsFields() {
        val project = newProject(connected = true)
        // title is a default DataField, which the expected schema below shows as stringValue, and
        // stock is an Int, shown as integerValue.
        val product = DataType(className = "Product", fields = mutableListOf(DataField(variableName = "title"), DataField(variableName = "stock", fieldType = FieldType.Int())))
        project.dataTypeHolder.dataTypes.add(product)
        val vm = FirestoreEditorViewModel(user, project)
        waitFor { vm.state.value.syncState == FirestoreSyncState.Synced }

        // Passing product.id links the collection to that data type instead of making a new one,
        // so its two fields are written to the items _schema and the data type count stays 1.
        vm.setEvent(Event.OnFirestoreCollectionAdded("items", product.id))
        waitFor { schemaTypes("items") == mapOf("title" to "stringValue", "stock" to "integerValue") }
        assertEquals(product.id, project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.single().dataTypeId)
        assertEquals(1, project.dataTypeHolder.dataTypes.size)
    }

    @Test
    fun selectingACollectionWithoutFieldsInfersThemFromItsDocuments() {
        putDoc("users", "u1", """{"name":{"stringValue":"Ana"}}""")
        putDoc("notes", "n1", """{"text":{"stringValue":"hola"},"tags":{"arrayValue":{"values":[{"stringValue":"a"}]}}}""")
        val project = newProject(connected = true)
        // Note starts with no fields, and the notes collection is linked before the view model
        // exists, so its first sync already sees the collection.
        val notes = DataType(className = "Note")
        project.dataTypeHolder.dataTypes.add(notes)
        project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.add(FirestoreCollection(name = "notes", dataTypeId = notes.id))
        val vm = FirestoreEditorViewModel(user, project)
        waitFor { vm.state.value.syncState == FirestoreSyncState.Synced && vm.state.value.refreshTick > 0 }
        // The sync filled the fields already; empty them to see the selection fill them again.
        vm.setEvent(Event.OnFocusedFirestoreCollectionIndexUpdated(0))
        waitFor { vm.state.value.focusedFirestoreCollectionIndex == 0 }
        // Index 1 is deleted before 0 because with fields [text, tags] deleting 0 first would
        // shift tags to index 0 and leave index 1 out of range.
        vm.setEvent(Event.OnDeleteDataField(1))
        vm.setEvent(Event.OnDeleteDataField(0))
        waitFor { notes.fields.isEmpty() }
        val tick = vm.state.value.refreshTick

        // The test moves focus to another collection and then back to notes, which counts as
        // selecting notes again and fills its empty fields from the documents.
        vm.setEvent(Event.OnFocusedFirestoreCollectionIndexUpdated(1))
        vm.setEvent(Event.OnFocusedFirestoreCollectionIndexUpdated(0))
        waitFor { notes.fields.size == 2 && vm.state.value.refreshTick > tick }
        // tags holds an arrayValue of strings, which becomes a String field with isList = true.
        assertEquals(listOf("text" to FieldType.String(), "tags" to FieldType.String(isList = true)), notes.fields.map { it.variableName to it.fieldType })
        assertEquals(2, saved(project).dataTypeHolder.dataTypes.single { it.id == notes.id }.fields.size)
    }

    @Test
    fun fieldEditsReachTheSchemaDocument() {
        val project = newProject(connected = true)
        val vm = FirestoreEditorViewModel(user, project)
        waitFor { vm.state.value.syncState == FirestoreSyncState.Synced }
        vm.setEvent(Event.OnFirestoreCollectionAdded("pets", null))
        // An empty map means the _schema document exists with no fields; null would mean no
        // document at all.
        waitFor { schemaTypes("pets") == emptyMap<String, String>() }

        vm.setEvent(Event.OnDataFieldAdded(DataField(variableName = "name")))
        waitFor { schemaTypes("pets") == mapOf("name" to "stringValue") }
        // A second field named name is stored as name1, so field names in the schema stay unique.
        vm.setEvent(Event.OnDataFieldAdded(DataField(variableName = "name", fieldType = FieldType.Int())))
        waitFor { schemaTypes("pets") == mapOf("name" to "stringValue", "name1" to "integerValue") }
        // Index 1 is the field now called name1.
        vm.setEvent(Event.OnDataFieldNameUpdated(1, "age"))
        waitFor { schemaTypes("pets") == mapOf("name" to "stringValue", "age" to "integerValue") }
        // Making the field an Int list changes its schema kind to arrayValue.
        vm.setEvent(Event.OnDataFieldDefaultValueUpdated(1, FieldType.Int(isList = true)))
        waitFor { schemaTypes("pets") == mapOf("name" to "stringValue", "age" to "arrayValue") }
        // Index 0 is name, so only age remains.
        vm.setEvent(Event.OnDeleteDataField(0))
        waitFor { schemaTypes("pets") == mapOf("age" to "arrayValue") }

        // The wait itself is the check, since savedWhen fails the test when the saved copy never
        // matches; the returned project is unused.
        savedWhen(project) { saved ->
            saved.dataTypeHolder.dataTypes.single { it.className == "pets" }.fields.map { it.variableName to it.fieldType } ==
                listOf("age" to FieldType.Int(isList = true))
        }
    }

    @Test
    fun deleteCollectionRemovesItsSchemaItAndItsDataType() {
        // Only _schema documents are seeded, and the refresh lists both collections from them, as
        // the size check below requires.
        putDoc("users", "_schema", """{"name":{"stringValue":""}}""")
        putDoc("orders", "_schema", """{"total":{"doubleValue":0.0}}""")
        val project = newProject(connected = true)
        val vm = FirestoreEditorViewModel(user, project)
        waitFor { vm.state.value.syncState == FirestoreSyncState.Synced && vm.state.value.refreshTick > 0 }
        assertEquals(2, project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.size)

        // The index is found by name, so the test does not rely on the order the refresh gives the
        // two collections.
        val index = project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.indexOfFirst { it.name == "users" }
        val dataTypeId = project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections[index].dataTypeId
        // The delete event acts on the focused collection, so users must be focused first.
        vm.setEvent(Event.OnFocusedFirestoreCollectionIndexUpdated(index))
        vm.setEvent(Event.OnDeleteFirestoreCollectionRelationship)
        waitFor { schemaTypes("users") == null }

        // After the deletion, focus falls back to index 0.
        assertEquals(0, vm.state.value.focusedFirestoreCollectionIndex)
        val saved = savedWhen(project) { it.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.size == 1 }
        assertEquals(listOf("orders"), saved.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.map { it.name })
        assertNull(saved.dataTypeHolder.dataTypes.find { it.id == dataTypeId })
        // The other collection's schema document stays on the server.
        assertNotNull(schemaTypes("orders"))
    }

    // ─── Rules and error paths ────────────────────────────────────────────────

    @Test
    fun withoutAFirebaseProjectTheEditorWorksLocallyOnly() {
        val project = newProject(connected = false)
        val vm = FirestoreEditorViewModel(user, project)
        // Without a Firebase project id every edit stays local, yet refreshTick still advances
        // once per edit.
        vm.setEvent(Event.OnFirestoreCollectionAdded("local", null))
        waitFor { vm.state.value.refreshTick > 0 }
        vm.setEvent(Event.OnDataFieldAdded(DataField(variableName = "title")))
        // refreshTick > 1 also waits for the field add, not only the collection add.
        waitFor { vm.state.value.refreshTick > 1 }
        // Refresh is sent last; with no connection syncState stays Idle and no _schema is ever
        // written.
        vm.setEvent(Event.OnRefreshFromFirestore)

        assertFalse(vm.state.value.firestoreConnected)
        assertEquals(FirestoreSyncState.Idle, vm.state.value.syncState)
        val dataType = saved(project).dataTypeHolder.dataTypes.single { it.className == "local" }
        assertEquals(listOf("title"), dataType.fields.map { it.variableName })
        assertNull(schemaTypes("local"))
    }

    @Test
    fun withoutAGoogleSessionTheEditorDoesNotConnect() {
        // Clears setUp's session, so this project has a Firebase id but no Google session.
        runBlocking { GlobalContext.get().get<AuthSessionUseCase>().clearSession() }
        val project = newProject(connected = true)
        val vm = FirestoreEditorViewModel(user, project)
        vm.setEvent(Event.OnFirestoreCollectionAdded("offline", null))
        waitFor { vm.state.value.refreshTick > 0 }
        assertFalse(vm.state.value.firestoreConnected)
        // The collection is still saved locally without a connection.
        assertEquals(1, saved(project).firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.size)
    }

    @Test
    fun refreshKeepsDataTypeFieldsThatFirestoreHoldsAsMaps() {
        // address arrives as a mapValue; the refresh must keep the CustomDataType field rather
        // than infer a new type from that map.
        putDoc("people", "p1", """{"name":{"stringValue":"Ana"},"address":{"mapValue":{"fields":{"city":{"stringValue":"Lima"}}}}}""")
        val project = newProject(connected = true)
        val address = DataType(className = "Address")
        val people = DataType(
            className = "Person",
            fields = mutableListOf(
                DataField(variableName = "name"),
                DataField(variableName = "address", fieldType = FieldType.CustomDataType(address.id, className = "Address")),
            ),
        )
        project.dataTypeHolder.dataTypes.addAll(listOf(address, people))
        project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.add(FirestoreCollection(name = "people", dataTypeId = people.id))
        val vm = FirestoreEditorViewModel(user, project)
        waitFor { vm.state.value.syncState == FirestoreSyncState.Synced && vm.state.value.refreshTick > 0 }

        val fields = saved(project).dataTypeHolder.dataTypes.single { it.id == people.id }.fields
        assertIs<FieldType.CustomDataType>(fields.single { it.variableName == "address" }.fieldType)
        // A custom data type field is written to the schema as mapValue.
        waitFor { schemaTypes("people") == mapOf("name" to "stringValue", "address" to "mapValue") }
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────

    private fun newProject(connected: Boolean): Project = runBlocking {
        // Creates and saves a project, then sets the Firebase info on the returned object only;
        // connected uses this instance's random project id.
        repository.createProject("Firestore demo", "com.example.firestore").also {
            if (connected) it.firebaseAppInfoHolder.firebaseAppInfo = FirebaseAppInfo(firebaseProjectId = firebaseProjectId)
        }
    }

    /**
     * Reloads from the repository, so it shows what was saved, not the in-memory project.
     */
    private fun saved(project: Project): Project = runBlocking { repository.loadProject(project.id) }

    /** The saved [project] once it meets [condition] (saves run in the background). */
    private fun savedWhen(project: Project, condition: (Project) -> Boolean): Project {
        var last: Project? = null
        // runCatching treats a failing load as not yet met; last keeps the copy that met
        // condition, so that copy is returned without another load.
        waitFor { runCatching { saved(project) }.getOrNull()?.also { last = it }?.let(condition) == true }
        return last!!
    }

    /**
     * Firestore REST documents path for this test's project on the default database, under the
     * base that googleApiUrl gives.
     */
    private fun documentsUrl() = googleApiUrl("firestore") + "/v1/projects/$firebaseProjectId/databases/(default)/documents"

    private fun putDoc(collection: String, id: String, fields: String) = runBlocking {
        // PATCH on collection/id writes the whole document; fields must be the inner fields object
        // in Firestore's typed form.
        http.patch("${documentsUrl()}/$collection/$id") {
            contentType(ContentType.Application.Json)
            setBody("""{"fields":$fields}""")
        }
    }

    private fun deleteDoc(collection: String, id: String) = runBlocking { http.delete("${documentsUrl()}/$collection/$id") }

    /** The value kind of each field of the collection's `_schema` document, or null when there is none. */
    private fun schemaTypes(collection: String): Map<String, String>? = runBlocking {
        // A request that throws gives null, meaning no schema document.
        val text = runCatching { http.get("${documentsUrl()}/$collection/_schema").bodyAsText() }.getOrNull() ?: return@runBlocking null
        // A document without fields, such as a new empty collection's schema, gives an empty map
        // rather than null.
        val fields = Json.parseToJsonElement(text).jsonObject["fields"]?.jsonObject ?: JsonObject(emptyMap())
        // Each Firestore value object has one key naming its kind, so {"integerValue":"31"} gives
        // integerValue.
        fields.mapValues { (_, value) -> value.jsonObject.keys.single() }
    }

    /**
     * Polls every 10 ms and fails the test once the deadline passes; a condition that throws ends
     * the test at once.
     */
    private fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("Condition not reached in $timeoutMs ms")
            Thread.sleep(10)
        }
    }

    companion object {
        /** The stand-in server, started once; the Google API calls of these tests go to it. */
        val stubServer: HttpServer by lazy {
            // Puts the server's /google path in zaltabex.google.apis.url; the lazy delegate keeps
            // a single server and setting across both test classes.
            startStubServer().also { System.setProperty("zaltabex.google.apis.url", "http://127.0.0.1:${it.address.port}/google") }
        }
    }
}
