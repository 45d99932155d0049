/*
 * Checks the dashboard in Compose UI tests: side navigation to the settings and about pages,
 * search and invitation notifications, and the sign-out confirmation. Dashboard() mirrors the
 * app's window by keeping two composable slots in state and drawing them above DashboardScreen.
 * DashboardScreen fills the slots through its callbacks, and its logout callback sets loggedOut so
 * the last test can see that it fired. Each test instance uses a random email, so invitations
 * written for it are addressed to no other test's user.
 */
package io.zaltabex.presentation.dashboard

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
import io.zaltabex.domain.model.project.collaboration.InvitationRef
import io.zaltabex.platform.auth.ProvideKMAuthUser
import io.zaltabex.presentation.dashboard.view.DashboardScreen
import kotlinx.coroutines.runBlocking
import java.util.UUID
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertTrue

@OptIn(ExperimentalTestApi::class)
class DashboardScreenTest {
    private val user = "dora-${UUID.randomUUID()}@example.com".let { KMAuthUser(id = "google:$it", name = "Dora", email = it) }
    /**
     * Flipped only by the logout callback given to DashboardScreen.
     */
    private var loggedOut = false

    @BeforeTest
    fun setUp() = TestEnv.start()

    /** The dashboard with its title-bar slots drawn above it, as main() draws them. */
    @Composable
    private fun Dashboard() {
        // Held in Compose state, so when DashboardScreen hands over slot content, the Column
        // recomposes and draws it.
        var left by mutableStateOf<@Composable () -> Unit>({})
        var right by mutableStateOf<@Composable () -> Unit>({})
        val owner = object : ViewModelStoreOwner { override val viewModelStore = ViewModelStore() }
        CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
            ProvideKMAuthUser(user) {
                Column {
                    left()
                    right()
                    // Callbacks in order: logout, then the right slot setter, then the left slot
                    // setter.
                    DashboardScreen({ loggedOut = true }, { right = it }, { left = it })
                }
            }
        }
    }

    @Test
    fun sideNavigationReachesSettingsAndAbout() = runComposeUiTest {
        setContent { Dashboard() }
        onNodeWithText("Settings").performClick()
        onNodeWithText("Advanced settings").performClick()
        onNodeWithText("Java Home").assertExists()
        onNodeWithText("About").performClick()
        onNodeWithText("App version").assertExists()
        onNodeWithText("open source libraries you love", substring = true).performClick()
        onNodeWithText("Koin").assertExists()
    }

    @Test
    fun searchOpensTheChosenPageAndNotificationsShowInvitations() = runComposeUiTest {
        // The invitation is written before the screen is composed, so it exists when the dashboard
        // looks for notifications.
        runBlocking {
            val owner = KMAuthUser(id = "google:olga-${UUID.randomUUID()}")
            val project = ProjectRepositoryImpl(owner).createProject("Compartido", "com.example.shared")
            // The user was built with an email, so the non-null assertion holds; the invitation is
            // stored under that email.
            ProjectRepositoryImpl(owner).writeInvitation(user.email!!, InvitationRef(owner.id, project.id, "Olga", project.name, "Editor", 0L))
        }
        setContent { Dashboard() }
        // The only node with a set-text action is the search field; typing Acerca makes the about
        // page appear among the results.
        onNode(hasSetTextAction()).performTextInput("Acerca")
        onNodeWithText("Acerca de", substring = true).performClick()
        onNodeWithText("App version").assertExists()
        // The invitation count loads asynchronously, so the test waits up to 5 seconds for a node
        // showing 1 before opening notifications.
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("1").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("Notificaciones").performClick()
        onNodeWithText("Olga te invitó a colaborar", substring = true).assertExists()
    }

    @Test
    fun signOutAsksFirstThenLogsOut() = runComposeUiTest {
        setContent { Dashboard() }
        // The first click only opens a confirmation dialog; logout happens after the confirming
        // button.
        onNodeWithText("Cerrar sesión").performClick()
        onNodeWithText("¿Estás seguro de que deseas cerrar sesión?").assertExists()
        onNodeWithText("Sí, cerrar sesión").performClick()
        // Lets the click's effects finish before loggedOut is read.
        waitForIdle()
        assertTrue(loggedOut)
    }
}
