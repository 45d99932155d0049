/*
 * Renders the collaboration and activity-log screens in a Compose UI test against projects stored
 * through ProjectRepositoryImpl. It drives them with clicks and text input, then checks both the
 * Spanish labels on screen and what the repository holds afterwards. Each test instance has a
 * fresh owner with a random email, so stored data from other tests doesn't mix in. WithViewModels
 * supplies its own ViewModelStoreOwner so the screens can obtain view models outside an activity.
 * awaitText polls the semantics tree for up to five seconds because saving and loading finish
 * after the click returns.
 */
package io.zaltabex.collaboration

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.presentation.activitylog.view.ActivityLogScreen
import io.zaltabex.presentation.collaboration.view.CollaborationScreen
import kotlinx.coroutines.runBlocking
import java.util.UUID
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class CollaborationScreenTest {
    private val owner = "olga-${UUID.randomUUID()}@example.com".let { KMAuthUser(id = "google:$it", name = "Olga", email = it) }

    @BeforeTest
    fun setUp() = TestEnv.start()

    @Composable
    private fun WithViewModels(content: @Composable () -> Unit) {
        val store = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        CompositionLocalProvider(LocalViewModelStoreOwner provides store, content = content)
    }

    private fun ComposeUiTest.awaitText(text: String) =
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Reads the project back from the repository, so assertions see what was persisted rather than
     * the copy the screen holds.
     */
    private fun stored(project: Project) = runBlocking { ProjectRepositoryImpl(owner).loadProject(project.id) }

    @Test
    fun ownerInvitesAsViewerAndRemovesAfterConfirming() = runComposeUiTest {
        val project = runBlocking { ProjectRepositoryImpl(owner).createProject("Tienda", "com.example.shop") }
        setContent { WithViewModels { CollaborationScreen(project = project, currentUser = owner) } }
        onNodeWithText("Propietario: Olga", substring = true).assertExists()

        // onNode needs exactly one match, so this relies on the invite email field being the only
        // editable text on the screen.
        onNode(hasSetTextAction()).performTextInput("bea@example.com")
        // The role is picked by clicking the current "Editor" label and then "Lector". The stored
        // role checked below must come out as Viewer.
        onNodeWithText("Editor").performClick()
        onNodeWithText("Lector").performClick()
        onNodeWithText("Invitar").performClick()
        awaitText("Invitación pendiente")
        assertEquals(CollaboratorRole.Viewer, stored(project).collaboratorHolder.collaborators.single().role)

        // Removal takes two clicks: the icon whose content description names the email, then the
        // "Quitar" confirmation.
        onNodeWithContentDescription("Quitar bea@example.com").performClick()
        onNodeWithText("Quitar").performClick()
        awaitText("Nadie más tiene acceso")
        assertTrue(stored(project).collaboratorHolder.collaborators.isEmpty())
    }

    @Test
    fun activityLogIsShownAndClearedAfterConfirming() = runComposeUiTest {
        val project = runBlocking {
            ProjectRepositoryImpl(owner).createProject("Tienda", "com.example.shop").also {
                // The log entry is written before the screen is shown, so the screen's first load
                // must pick it up.
                ProjectRepositoryImpl(owner).writeActivityLogEntry(
                    owner.id, it.id,
                    ActivityLogEntry(userEmail = owner.email!!, userName = "Olga", category = "Colaboración", description = "Invitó a bea@example.com como Editor"),
                )
            }
        }
        setContent { WithViewModels { ActivityLogScreen(project = project, currentUser = owner) } }
        awaitText("Invitó a bea@example.com como Editor")
        onNodeWithText("Olga · Colaboración", substring = true).assertExists()

        // Clearing also asks for confirmation, and the second click on "Borrar" confirms it.
        onNodeWithText("Borrar historial").performClick()
        onNodeWithText("Borrar").performClick()
        awaitText("Sin actividad registrada.")
        // Checks the stored log as well, not just the empty-state message on screen.
        assertTrue(runBlocking { ProjectRepositoryImpl(owner).loadActivityLog(owner.id, project.id) }.isEmpty())
    }
}
