/*
 * Drives the project editor screen in an off-screen Compose UI test against projects saved through
 * the repository. Each test saves a project for a freshly named owner and composes the editor
 * inside its own view model store and signed-in user. It then waits for text to appear before
 * clicking rail items, top bar buttons or issue entries by their test tags. The back callback sets
 * a flag that the navigation test reads afterwards. The role test composes the editor for a second
 * user who is listed on the project as an accepted viewer.
 */
package io.zaltabex.presentation.projecteditor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.TopLevelDestination
import io.zaltabex.domain.model.apieditor.ApiDefinition
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.collaboration.Collaborator
import io.zaltabex.domain.model.project.collaboration.CollaboratorHolder
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.CollaboratorStatus
import io.zaltabex.platform.auth.ProvideKMAuthUser
import io.zaltabex.presentation.projecteditor.view.ProjectEditorView
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import java.util.UUID
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class ProjectEditorScreenTest {
    /**
     * The random UUID in the email keeps each call from giving the same user twice; the id is that
     * email with a "google:" prefix.
     */
    private fun newUser(name: String) = "$name-${UUID.randomUUID()}@example.com".let { KMAuthUser(id = "google:$it", name = name, email = it) }

    private val owner = newUser("Pia")
    /**
     * Set only by the back callback handed to the editor, and read after the back button is
     * clicked.
     */
    private var wentBack = false

    /**
     * Runs before each test, ahead of any repository or view model that the test creates.
     */
    @BeforeTest
    fun setUp() = TestEnv.start()

    /**
     * The toolbar polls its devices every few seconds while the editor is open. On the scheduler of
     * the view models that loop would never let the screen go idle, so the screen gets its own.
     */
    private fun runEditorTest(block: suspend ComposeUiTest.() -> Unit) =
        runComposeUiTest(runTestContext = StandardTestDispatcher(TestCoroutineScheduler()), block = block)

    /**
     * Creates the project, applies configure to the created object and writes it back, blocking
     * until both calls finish, so the editor only ever opens a stored project; the configured
     * object is returned.
     */
    private fun savedProject(configure: Project.() -> Unit = {}): Project = runBlocking {
        val repository = ProjectRepositoryImpl(owner)
        repository.createProject("Tienda", "com.example.tienda").also {
            it.configure()
            repository.updateProject(it)
        }
    }

    @Composable
    private fun Editor(project: Project, user: KMAuthUser) {
        // Gives the editor a view model store of its own, so its view models are looked up only
        // inside this composition.
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
            ProvideKMAuthUser(user) {
                // Of the callbacks passed here, only the one that records back navigation in
                // wentBack is observed by the tests.
                ProjectEditorView(project.id, {}, {}, { wentBack = true }, project.ownerId)
            }
        }
    }

    /**
     * Polls the semantics tree until some node contains text as a substring, and fails after ten
     * seconds; clicks do not wait for the project load or an editor switch, so every check of a
     * screen goes through this.
     */
    private fun ComposeUiTest.awaitText(text: String) =
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun everyRailItemOpensItsEditor() = runEditorTest {
        val project = savedProject()
        setContent { Editor(project, owner) }
        // The project name appearing shows that the load has finished.
        awaitText("Tienda")

        // The UI builder is the first screen.
        awaitText("Componentes")
        // Besides its palette label, the builder's canvas must also be in the tree.
        onNodeWithTag("Canvas").assertExists()
        // Each destination maps to a text that only its editor shows; mapOf keeps insertion order,
        // so UiBuilder comes last and the loop also checks the switch back to the first screen.
        val shows = mapOf(
            TopLevelDestination.ThemeEditor to "Colores del tema",
            TopLevelDestination.AssetEditor to "Subir archivos",
            TopLevelDestination.StringEditor to "Todavía no hay cadenas",
            TopLevelDestination.DataTypeEditor to "Aún no hay tipos de datos",
            TopLevelDestination.AppStateEditor to "Aún no hay estados",
            TopLevelDestination.FirestoreEditor to "Colecciones de Firestore",
            TopLevelDestination.ApiEditor to "Aún no hay APIs",
            TopLevelDestination.Settings to "App Details",
            TopLevelDestination.UiBuilder to "Componentes",
        )
        // Clicks the rail item tagged with the destination's name and waits for that editor's
        // text.
        shows.forEach { (destination, text) ->
            onNodeWithTag("NavigationRail/${destination.name}").performClick()
            awaitText(text)
        }
        // After the rail round trip, the back button must reach the callback that sets wentBack.
        onNodeWithTag("TopBar/Back").performClick()
        assertTrue(wentBack)
    }

    @Test
    fun theIssuesBadgeOpensTheEditorOfAnIssue() = runEditorTest {
        // An API definition with only a name has no URL, which findIssues reports as an issue that
        // points to the API editor.
        val project = savedProject { apiHolder.apiDefinitions.add(ApiDefinition(name = "usuarios")) }
        setContent { Editor(project, owner) }
        awaitText("Componentes")

        // The issues list opens from the top bar, and clicking the message text should navigate to
        // the editor of that API.
        onNodeWithTag("TopBar/Issues").performClick()
        onNodeWithText("API \"usuarios\" has no URL").performClick()
        awaitText("usuarios")
        // The empty-list text being absent shows the API editor opened with the definition in
        // place rather than as an empty list.
        onNodeWithText("Aún no hay APIs").assertDoesNotExist()
    }

    @Test
    fun aViewerSeesTheReadOnlyBanner() = runEditorTest {
        val viewer = newUser("Vilma")
        val project = savedProject {
            // newUser always sets the email, so the non-null assertion holds.
            collaboratorHolder = CollaboratorHolder(listOf(Collaborator(email = viewer.email!!, role = CollaboratorRole.Viewer, status = CollaboratorStatus.Accepted)))
        }
        setContent { Editor(project, viewer) }

        // A viewer gets the read-only banner, and the Git button is not shown to them at all.
        awaitText("Modo solo lectura")
        onNodeWithTag("TopBar/Git").assertDoesNotExist()
    }
}
