/*
 * Drives the API editor's Compose content off-screen through ApiEditorViewModel, against a local
 * stub HTTP server and projects that ProjectRepositoryImpl creates for a fixed user. One test
 * fills in a POST call, runs it, picks a node of the JSON response and saves, then shows the data
 * type editor on the same project to see the generated types. Another checks the blank-URL error.
 * The last opens ApiEditorScreen with a pending destination and checks that the targeted API is
 * shown. Nodes are found by their test tags.
 */
package io.zaltabex.presentation.apieditor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.apieditor.ApiDefinition
import io.zaltabex.domain.model.project.issue.DestinationContext
import io.zaltabex.platform.auth.ProvideKMAuthUser
import io.zaltabex.presentation.apieditor.view.ApiEditorContent
import io.zaltabex.presentation.apieditor.view.ApiEditorScreen
import io.zaltabex.presentation.apieditor.viewmodel.ApiEditorViewModel
import io.zaltabex.presentation.datatype.view.DataTypeEditorContent
import io.zaltabex.presentation.datatype.viewmodel.DataTypeEditorViewModel
import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.runBlocking
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertNull

/** The API editor's screen on its view model, drawn off-screen. */
@OptIn(ExperimentalTestApi::class)
class ApiEditorScreenTest {
    private val user = KMAuthUser(id = "google:lea@example.com")

    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun testCallPickAndSaveMakeDataTypesForTheDataTypeEditor() = runComposeUiTest {
        // The stub server is stopped in the finally block even when an assertion or wait fails, so
        // its port is freed.
        val server = startStubServer()
        try {
            val project = runBlocking { ProjectRepositoryImpl(user).createProject("Screen", "com.example.screen") }
            val vm = ApiEditorViewModel(user, project)
            // Plain Compose state held outside the composition: setting it to true later
            // recomposes the content and adds the data type editor.
            val showDataTypes = mutableStateOf(false)
            setContent {
                MaterialTheme {
                    val state by vm.state.collectAsState()
                    Column {
                        Column(Modifier.height(560.dp)) { ApiEditorContent(state, vm::setEvent) }
                        if (showDataTypes.value) {
                            // The data type editor as it opens after the save, on the same project.
                            val dtVm = remember { DataTypeEditorViewModel(user, state.editingProject) }
                            val dtState by dtVm.state.collectAsState()
                            DataTypeEditorContent(state.editingProject, dtState, dtVm::setEvent)
                        }
                    }
                }
            }

            onNodeWithTag("api-add").performClick()
            onNodeWithTag("api-item:0").assertIsDisplayed()
            // The URL points at the stub's echo path on the port it was given, and the method menu
            // has to be opened before its Post option can be clicked.
            onNodeWithTag("api-url").performTextInput("http://127.0.0.1:${server.address.port}/echo")
            onNodeWithTag("api-method").performClick()
            onNodeWithTag("api-method:Post").performClick()
            onNodeWithTag("api-body").performTextInput("""{"user": {"name": "Ana", "age": 7}}""")
            onNodeWithTag("api-execute").performClick()

            // The response comes from a real HTTP call, so the test waits up to 10 s for the body
            // node of the response tree to appear; each node's tag carries its JSON path.
            waitUntil(timeoutMillis = 10_000) { onAllNodes(hasTestTag("json-node:$.body")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithTag("json-node:$.body.user.name").assertIsDisplayed()
            onNodeWithTag("json-node:$.body").performClick()
            // Clicking the $.body node makes it the picked element, which the picked label then
            // shows.
            onNodeWithTag("api-picked").assertTextContains("$.body", substring = true)
            onNodeWithTag("api-save").performClick()

            // Saving turns the picked $.body object into data types, one for the body and one for
            // its nested user object, hence two.
            waitUntil(timeoutMillis = 5_000) { vm.state.value.editingProject.dataTypeHolder.dataTypes.size == 2 }
            showDataTypes.value = true
            onNodeWithTag("datatype:ApiResponse").assertIsDisplayed()
            onNodeWithTag("datatype:ApiResponseUser").assertIsDisplayed()
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun blankUrlShowsTheUseCaseError() = runComposeUiTest {
        val project = runBlocking { ProjectRepositoryImpl(user).createProject("Blank", "com.example.blank") }
        val vm = ApiEditorViewModel(user, project)
        setContent {
            MaterialTheme {
                val state by vm.state.collectAsState()
                ApiEditorContent(state, vm::setEvent)
            }
        }

        // A new API has a blank URL, so executing it shows the use case's error text in the
        // response error node.
        onNodeWithTag("api-add").performClick()
        onNodeWithTag("api-execute").performClick()
        onNodeWithTag("api-response-error").assertTextContains("API URL must not be blank.")
    }

    @Test
    fun issueJumpOpensThePendingApi() = runComposeUiTest {
        val project = runBlocking { ProjectRepositoryImpl(user).createProject("Jump", "com.example.jump") }
        // The target is not the first API, so a shown name of target comes from the pending
        // destination.
        val target = ApiDefinition(name = "target")
        project.apiHolder.apiDefinitions.add(ApiDefinition(name = "other"))
        project.apiHolder.apiDefinitions.add(target)
        project.screenHolder.pendingDestinationContext = DestinationContext.ApiEditorScreen(target.id)
        // A fresh ViewModelStore for this composition, so view models the screen obtains are kept
        // apart from those of other tests.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                ProvideKMAuthUser(user) { MaterialTheme { ApiEditorScreen(project) } }
            }
        }

        onNodeWithTag("api-name").assertTextContains("target")
        // Opening the API consumes the pending destination, so it is cleared from the project.
        assertNull(project.screenHolder.pendingDestinationContext)
    }
}
