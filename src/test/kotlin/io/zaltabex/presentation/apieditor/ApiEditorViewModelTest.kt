/*
 * Exercises ApiEditorViewModel end to end. Each test starts the test environment and a stub HTTP
 * server, creates a project for a fixed user, and sends events to the view model. Assertions read
 * the view model's current state, and for persistence they poll the project's JSON file until a
 * saved copy matches, since saves finish asynchronously. The tests cover creating, copying,
 * deleting and focusing APIs, a test call whose echoed request is checked, errors for blank or
 * unreachable URLs, picking a response node and turning it into data types on save, and round
 * trips through the store and the YAML form.
 */
package io.zaltabex.presentation.apieditor

import com.sun.net.httpserver.HttpServer
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.apicall.model.ApiResponseUiState
import io.zaltabex.domain.model.apieditor.ApiDefinition
import io.zaltabex.domain.model.apieditor.ApiProperty
import io.zaltabex.domain.model.apieditor.Authorization
import io.zaltabex.domain.model.apieditor.JsonWithJsonPath
import io.zaltabex.domain.model.apieditor.Method
import io.zaltabex.domain.model.apieditor.RequestBody
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.issue.DestinationContext
import io.zaltabex.domain.model.project.projectFromYaml
import io.zaltabex.domain.model.project.serialize
import io.zaltabex.json.jsonSerializer
import io.zaltabex.platform.appDataDir
import io.zaltabex.presentation.apieditor.viewmodel.ApiEditorContract.Event
import io.zaltabex.presentation.apieditor.viewmodel.ApiEditorViewModel
import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.URLEncoder
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The API editor's jobs through its view model, use cases, the HTTP data source and the project store. */
class ApiEditorViewModelTest {
    private val user = KMAuthUser(id = "google:ines@example.com", name = "Inés", email = "ines@example.com")
    /**
     * Lazy, so the repository is built on first use in setUp, after TestEnv.start(), instead of
     * when the test class is constructed.
     */
    private val repository by lazy { ProjectRepositoryImpl(user) }
    /**
     * Set anew in setUp for every test, so each test gets a fresh server, project and view model.
     */
    private lateinit var server: HttpServer
    private lateinit var project: Project
    private lateinit var vm: ApiEditorViewModel

    @BeforeTest
    fun setUp() {
        TestEnv.start()
        server = startStubServer()
        project = runBlocking { repository.createProject("Apis", "com.example.apis") }
        vm = ApiEditorViewModel(user, project)
    }

    @AfterTest
    fun tearDown() = server.stop(0)

    /**
     * A getter, so each read sees the view model's latest state rather than a snapshot.
     */
    private val state get() = vm.state.value
    // The view model edits the project object saved last.
    private val apis get() = state.editingProject.apiHolder.apiDefinitions
    /**
     * The echo path answers with the request it received as JSON, which the call tests inspect;
     * the port is the one the stub server was given.
     */
    private val echoUrl get() = "http://127.0.0.1:${server.address.port}/echo/users"

    /**
     * Waits until the saved copy of the project (as a restart would load it) satisfies [check]. It is read from its
     * file: loading through the repository would hand it to the view model while a save may still hand on another.
     */
    private fun awaitSaved(check: (Project) -> Boolean): Project = runBlocking {
        // The user id is URL-encoded in the path, so characters such as ':' and '@' become percent
        // escapes, as in the store's folder name.
        val file = appDataDir.resolve("store/users/${URLEncoder.encode(user.id, Charsets.UTF_8)}/projects/${project.id}.json")
        withTimeout(5_000) {
            while (true) {
                // Reading or decoding can fail while the file is missing or half written. Such a
                // failure counts as not yet saved, and the loop retries after 20 ms until the 5 s
                // timeout.
                runCatching { jsonSerializer.decodeFromString(Project.serializer(), file.readText()) }.getOrNull()
                    ?.takeIf(check)?.let { return@withTimeout it }
                delay(20)
            }
            // Never reached; it gives the block a last expression of type Nothing, so the result
            // of withTimeout is typed Project.
            @Suppress("UNREACHABLE_CODE") error("unreachable")
        }
    }

    private fun awaitResponse(): ApiResponseUiState = runBlocking {
        withTimeout(10_000) {
            // Polls every 20 ms while the call is loading, for up to 10 s. If the state is not
            // Loading when this is called, the current response is returned at once.
            while (state.apiResponse is ApiResponseUiState.Loading) delay(20)
            state.apiResponse
        }
    }

    /** A new API made the focused one and given [change]. */
    private fun createApi(change: (ApiDefinition) -> ApiDefinition): ApiDefinition {
        // The created API must become the one in edit, because apiDefinitionInEdit is read right
        // after with !!; the changed copy is then sent back as an update.
        vm.setEvent(Event.OnApiDefinitionCreated)
        val api = change(state.apiDefinitionInEdit!!)
        vm.setEvent(Event.OnApiDefinitionUpdated(api))
        return api
    }

    @Test
    fun createCopyAndDeleteApisAreSaved() {
        vm.setEvent(Event.OnApiDefinitionCreated)
        vm.setEvent(Event.OnApiDefinitionCreated)
        // Default names are made unique with a number: the second new API becomes api1 and takes
        // the focus at index 1.
        assertEquals(listOf("api", "api1"), apis.map { it.name })
        assertEquals(1, state.focusedApiIndex)

        vm.setEvent(Event.OnApiDefinitionCopied(apis[0]))
        // A copy is appended with a _copy suffix and a new id.
        assertEquals(listOf("api", "api1", "api_copy"), apis.map { it.name })
        assertNotEquals(apis[0].id, apis[2].id)
        awaitSaved { it.apiHolder.apiDefinitions.map { api -> api.name } == listOf("api", "api1", "api_copy") }

        // Deleting an API before the focused one moves the focus with it.
        vm.setEvent(Event.OnApiDefinitionDeleted(apis[0]))
        // Trace: the focus was at index 1 (api1); removing index 0 shifts api1 to index 0, so the
        // focus follows it.
        assertEquals(0, state.focusedApiIndex)
        assertEquals("api1", state.apiDefinitionInEdit?.name)

        // Removes the API in focus, api1, leaving only the copy and nothing focused.
        vm.setEvent(Event.OnFocusedApiDefinitionDeleted)
        assertEquals(listOf("api_copy"), apis.map { it.name })
        assertNull(state.focusedApiIndex)
        awaitSaved { it.apiHolder.apiDefinitions.map { api -> api.name } == listOf("api_copy") }
    }

    @Test
    fun deletingTheFocusedApiFromTheListClearsTheFocus() {
        vm.setEvent(Event.OnApiDefinitionCreated)
        vm.setEvent(Event.OnApiDefinitionCreated)
        // apis[1] is the API just created, and so the focused one.
        vm.setEvent(Event.OnApiDefinitionDeleted(apis[1]))

        assertNull(state.focusedApiIndex)
        assertNull(state.apiDefinitionInEdit)
        // A save with nothing focused writes nothing, so the other API is not overwritten.
        vm.setEvent(Event.OnApiDefinitionSaved(ApiDefinition(name = "stray")))
        assertEquals(listOf("api"), apis.map { it.name })
    }

    @Test
    fun testCallSendsMethodHeadersQueryAuthAndBody() {
        createApi {
            it.copy(
                url = echoUrl,
                method = Method.Post,
                // A row whose name is still blank is not sent.
                headers = listOf("X-Trace" to ApiProperty.Fixed("t-1"), "" to ApiProperty.Fixed("x")),
                queryParameters = listOf("page" to ApiProperty.StringParameter(name = "page")),
                parameters = listOf(
                    ApiProperty.StringParameter(name = "page", defaultValue = "2"),
                    ApiProperty.StringParameter(name = "name", defaultValue = "Ana \"A\""),
                ),
                body = RequestBody.JsonBody("""{"name": "{{name}}"}"""),
                authorization = Authorization.BasicAuth("ines", "secret"),
            )
        }
        vm.setEvent(Event.OnExecuteApiCall)

        // The echo reply is a JSON object holding the method, query, headers and body of the
        // request it received.
        val echo = assertIs<ApiResponseUiState.Success>(awaitResponse()).data.jsonObject
        assertEquals("POST", echo["method"]!!.jsonPrimitive.content)
        // The page query row takes its value from the parameter of the same name, whose default is
        // 2.
        assertEquals("2", echo["query"]!!.jsonObject["page"]!!.jsonPrimitive.content)
        val headers = echo["headers"]!!.jsonObject
        // Header names come back lowercased in the echo, so x-trace is the X-Trace row.
        assertEquals("t-1", headers["x-trace"]!!.jsonPrimitive.content)
        // The Basic scheme value built from the user and password set in the Authorization.
        assertEquals("Basic aW5lczpzZWNyZXQ=", headers["authorization"]!!.jsonPrimitive.content)
        assertTrue(headers["content-type"]!!.jsonPrimitive.content.startsWith("application/json"))
        // The {{name}} placeholder inside a JSON string is filled with the value's quotes escaped,
        // so the body stays valid JSON and decodes back to the original text.
        assertEquals("Ana \"A\"", echo["body"]!!.jsonObject["name"]!!.jsonPrimitive.content)
    }

    @Test
    fun blankUrlGivesTheUseCaseError() {
        // A URL made only of spaces counts as blank.
        createApi { it.copy(url = "  ") }
        vm.setEvent(Event.OnExecuteApiCall)

        val error = assertIs<ApiResponseUiState.Error>(awaitResponse())
        assertIs<IllegalArgumentException>(error.throwable)
        assertEquals("API URL must not be blank.", error.throwable.message)
    }

    @Test
    fun unreachableHostGivesAnError() {
        // A port whose server was just stopped, so the call cannot connect and ends in Error.
        val closed = startStubServer().also { it.stop(0) }
        createApi { it.copy(url = "http://127.0.0.1:${closed.address.port}/x") }
        vm.setEvent(Event.OnExecuteApiCall)

        assertIs<ApiResponseUiState.Error>(awaitResponse())
    }

    @Test
    fun pickedNodeIsKeptOnTheApiInEdit() {
        createApi { it.copy(url = echoUrl, method = Method.Post, body = RequestBody.JsonBody("""{"a": {"b": 1}}""")) }
        vm.setEvent(Event.OnExecuteApiCall)
        val data = assertIs<ApiResponseUiState.Success>(awaitResponse()).data

        // Selects the object under a in the echoed body; jsonElement resolves the path against
        // json, giving {"b": 1}.
        val picked = JsonWithJsonPath(jsonPath = "$.body.a", json = data)
        vm.setEvent(Event.OnJsonElementSelected(picked))

        assertEquals(picked, state.selectedJsonElement)
        assertEquals(picked, state.apiDefinitionInEdit?.exampleJsonResponse)
        assertEquals(JsonObject(mapOf("b" to kotlinx.serialization.json.JsonPrimitive(1))), picked.jsonElement)
    }

    @Test
    fun savedApiMakesDataTypesFromThePickedNode() {
        val body = """
            {"id": "{{id}}", "active": true,
             "user": {"full_name": "Ana", "zip": "123", "tags": ["a"], "address": {"city": "Lima"}},
             "items": [{"sku": 1, "price": 1.5, "note": null}, {"sku": 2, "price": 2.0, "note": "x"}]}
        """.trimIndent()
        createApi {
            it.copy(
                name = "get user",
                url = echoUrl,
                method = Method.Post,
                parameters = listOf(ApiProperty.StringParameter(name = "id", defaultValue = "42")),
                body = RequestBody.JsonBody(body),
            )
        }
        vm.setEvent(Event.OnExecuteApiCall)
        val data = assertIs<ApiResponseUiState.Success>(awaitResponse()).data
        vm.setEvent(Event.OnJsonElementSelected(JsonWithJsonPath(jsonPath = "$.body", json = data)))
        vm.setEvent(Event.OnApiDefinitionSaved(state.apiDefinitionInEdit!!))

        // Four types: the body, user, user.address and one item of items. The tags array of
        // strings becomes a list field instead of a type.
        val saved = awaitSaved { it.dataTypeHolder.dataTypes.size == 4 }
        val types = saved.dataTypeHolder.dataTypes.associateBy { it.className }
        // Class names are the API name in PascalCase plus Response, with each nested key appended:
        // get user with user.address gives GetUserResponseUserAddress.
        assertEquals(setOf("GetUserResponse", "GetUserResponseUser", "GetUserResponseUserAddress", "GetUserResponseItems"), types.keys)
        assertTrue(types.values.all { it.apiId == apis[0].id })
        fun DataType.type(name: String) = fields.first { it.variableName == name }.fieldType
        val root = types.getValue("GetUserResponse")
        // "42" arrived as a JSON string and stays a String.
        assertEquals(FieldType.String(), root.type("id"))
        assertEquals(FieldType.Boolean(), root.type("active"))
        assertEquals(FieldType.CustomDataType(types.getValue("GetUserResponseUser").id, false, "GetUserResponseUser"), root.type("user"))
        // An array of objects becomes a list field of the item type, so the boolean after the id
        // is true for items and false for user.
        assertEquals(FieldType.CustomDataType(types.getValue("GetUserResponseItems").id, true, "GetUserResponseItems"), root.type("items"))
        val user = types.getValue("GetUserResponseUser")
        // Keys become camelCase variable names in the key order of the JSON, so full_name becomes
        // fullName.
        assertEquals(listOf("fullName", "zip", "tags", "address"), user.fields.map { it.variableName })
        assertEquals(FieldType.String(), user.type("zip"))
        assertEquals(FieldType.String(isList = true), user.type("tags"))
        val items = types.getValue("GetUserResponseItems")
        // Types come from the values: sku 1 gives Int and price 1.5 gives Float. The note field is
        // null in one item and a string in the other, so it gives a nullable String.
        assertEquals(listOf(FieldType.Int(), FieldType.Float(), FieldType.String()), items.fields.map { it.fieldType })
        assertTrue(items.fields.single { it.variableName == "note" }.isNullable)
        assertEquals("$.body", saved.apiHolder.apiDefinitions.single().exampleJsonResponse?.jsonPath)
    }

    @Test
    fun savingAgainReusesTheDataTypesOfTheSameClass() {
        createApi {
            it.copy(
                name = "order",
                exampleJsonResponse = JsonWithJsonPath("", kotlinx.serialization.json.Json.parseToJsonElement("""{"lines": [{"qty": 1}]}""")),
            )
        }
        vm.setEvent(Event.OnApiDefinitionSaved(state.apiDefinitionInEdit!!))
        val dataTypes = state.editingProject.dataTypeHolder.dataTypes
        val first = dataTypes.map { it.id }
        vm.setEvent(Event.OnApiDefinitionSaved(state.apiDefinitionInEdit!!))

        assertEquals(listOf("OrderResponseLines", "OrderResponse"), dataTypes.map { it.className })
        // The second save matches types by class name and keeps their ids instead of adding
        // duplicates; the nested OrderResponseLines comes before its root OrderResponse.
        assertEquals(first, dataTypes.map { it.id })
        val lines = dataTypes[1].fields.single().fieldType
        // The root's lines field points at the reused nested type by its id, as a list.
        assertEquals(FieldType.CustomDataType(first[0], true, "OrderResponseLines"), lines)
    }

    @Test
    fun pendingFocusOpensThatApi() {
        vm.setEvent(Event.OnApiDefinitionCreated)
        vm.setEvent(Event.OnApiDefinitionCreated)
        // A pending destination with an API id focuses that API, here the first one instead of the
        // newly created second.
        vm.setEvent(Event.OnSetPendingFocus(DestinationContext.ApiEditorScreen(apis[0].id)))
        assertEquals(0, state.focusedApiIndex)
        assertEquals(apis[0], state.apiDefinitionInEdit)

        // An id that is not in the project leaves the focus where it was.
        vm.setEvent(Event.OnSetPendingFocus(DestinationContext.ApiEditorScreen("missing")))
        assertEquals(0, state.focusedApiIndex)
    }

    @Test
    fun apisSurviveARestartAndTheYamlForm() {
        createApi {
            it.copy(
                url = echoUrl,
                method = Method.Put,
                headers = listOf("X-A" to ApiProperty.Fixed("1")),
                parameters = listOf(ApiProperty.StringParameter("p", "v")),
                body = RequestBody.JsonBody("""{"p": "{{p}}"}"""),
                exampleJsonResponse = JsonWithJsonPath("$.x", kotlinx.serialization.json.Json.parseToJsonElement("""{"x": [1]}""")),
            )
        }
        vm.setEvent(Event.OnApiDefinitionSaved(state.apiDefinitionInEdit!!))

        val saved = awaitSaved { it.apiHolder.apiDefinitions.singleOrNull()?.method == Method.Put }
        // The saved file decodes to the same definitions as the ones in memory, and serializing to
        // YAML and parsing back keeps them the same too.
        assertEquals(apis.toList(), saved.apiHolder.apiDefinitions.toList())
        assertEquals(apis.toList(), projectFromYaml(saved.serialize()).apiHolder.apiDefinitions.toList())
    }

    @Test
    fun editsFollowTheProjectObjectSavedLast() {
        // A copy loaded and updated through the repository stands for an edit made elsewhere. The
        // view model is expected to switch to that exact object, which is checked by identity.
        val reloaded = runBlocking { repository.loadProject(project.id) }
        reloaded.apiHolder.apiDefinitions.add(ApiDefinition(name = "from elsewhere"))
        runBlocking { repository.updateProject(reloaded) }
        runBlocking { withTimeout(5_000) { while (state.editingProject !== reloaded) delay(20) } }

        vm.setEvent(Event.OnApiDefinitionCreated)
        // The new API is added to the reloaded object, after the entry it already had.
        assertEquals(listOf("from elsewhere", "api"), reloaded.apiHolder.apiDefinitions.map { it.name })
    }
}
