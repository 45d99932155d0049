/*
 * Drives FirestoreEditorScreen in a headless Compose test twice, once for a project linked to a
 * Firebase project id and once for a project with none. Each run checks both what the screen shows
 * and what lands in the project's data types and Firestore collections. setUp starts the test
 * environment, starts the shared server through FirestoreEditorTest and signs in, all before any
 * screen is built. The screen takes its view model from the test's ViewModelStoreOwner and its
 * user from ProvideKMAuthUser.
 */
package io.zaltabex.firestore

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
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
import io.zaltabex.domain.firebase.usecases.SignInWithGoogleUseCase
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.firebase.FirebaseAppInfo
import io.zaltabex.platform.auth.ProvideKMAuthUser
import io.zaltabex.presentation.firestore.view.FirestoreEditorScreen
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import java.util.UUID
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals

/** The Firestore editor's screen, drawn off-screen on its own view model. */
@OptIn(ExperimentalTestApi::class)
class FirestoreEditorScreenTest {
    /**
     * Its email is the same one setUp puts in zaltabex.google.account.email.
     */
    private val user = KMAuthUser(id = "google:firestore@example.com", name = "Fer", email = "firestore@example.com")

    @BeforeTest
    fun setUp() {
        TestEnv.start()
        // Reading the lazy companion value starts the shared server on first use and points the
        // Google API URL at it; the value itself is unused here.
        FirestoreEditorTest.stubServer
        System.setProperty("zaltabex.google.account.email", "firestore@example.com")
        runBlocking { GlobalContext.get().get<SignInWithGoogleUseCase>()() }
    }

    /**
     * The Firebase info is replaced on the returned object after createProject has run; a null id
     * leaves the editor with no Firebase project.
     */
    private fun newProject(firebaseProjectId: String?): Project = runBlocking {
        ProjectRepositoryImpl(user).createProject("Screen", "com.example.screen").also {
            it.firebaseAppInfoHolder.firebaseAppInfo = FirebaseAppInfo(firebaseProjectId = firebaseProjectId)
        }
    }

    private val owner = object : ViewModelStoreOwner {
        override val viewModelStore = ViewModelStore()
    }

    @Test
    fun connectedEditorAddsACollectionEditsItsFieldsAndDeletesIt() = runComposeUiTest {
        // A random suffix gives each test its own Firebase project id, so documents that other
        // tests put on the shared server stay out of this one.
        val project = newProject("fs-" + UUID.randomUUID().toString().take(8))
        setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                ProvideKMAuthUser(user) { MaterialTheme { FirestoreEditorScreen(project) } }
            }
        }
        // The sync runs in the background, so the test polls for up to 20 s until any node shows
        // 'Sincronizado' before it checks the refresh button.
        waitUntil(timeoutMillis = 20_000) { onAllNodesWithText("Sincronizado").fetchSemanticsNodes().isNotEmpty() }
        onNodeWithTag("firestore-refresh").assertIsEnabled()

        onNodeWithTag("collection-name-input").performTextInput("pets")
        onNodeWithTag("add-collection").performClick()
        // With no data type chosen, the new collection's data type takes the collection's name, so
        // the title shows 'pets' on both sides of the arrow.
        onNodeWithTag("collection-title").assertTextEquals("pets → pets")

        onNodeWithTag("add-field").performClick()
        onNodeWithTag("field-name-input").performTextInput("name")
        onNodeWithTag("confirm-field").performClick()
        onNodeWithTag("field:name").assertIsDisplayed()
        onNodeWithTag("add-field").performClick()
        onNodeWithTag("field-name-input").performTextInput("age")
        onNodeWithTag("confirm-field").performClick()
        onNodeWithTag("field:age").assertIsDisplayed()

        // field-delete:0 is the first field, name; nothing is removed until confirm-delete is
        // clicked, which leaves only age.
        onNodeWithTag("field-delete:0").performClick()
        onNodeWithTag("confirm-delete").performClick()
        waitForIdle()
        // The screen's edits land in this same project object, so it is read directly rather than
        // reloaded.
        val pets = project.dataTypeHolder.dataTypes.single { it.className == "pets" }
        assertEquals(listOf("age"), pets.fields.map { it.variableName })

        onNodeWithTag("delete-collection").performClick()
        onNodeWithTag("confirm-delete").performClick()
        waitForIdle()
        onNodeWithText("Sin colecciones").assertIsDisplayed()
        assertEquals(emptyList(), project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections)
    }

    @Test
    fun withoutAFirebaseProjectTheEditorSaysSoAndStillEdits() = runComposeUiTest {
        val project = newProject(null)
        setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                ProvideKMAuthUser(user) { MaterialTheme { FirestoreEditorScreen(project) } }
            }
        }
        // With a null Firebase project id the screen shows text containing 'Sin conexión con
        // Firestore' and disables refresh, yet adding collections still works locally.
        onNodeWithText("Sin conexión con Firestore", substring = true).assertIsDisplayed()
        onNodeWithTag("firestore-refresh").assertIsNotEnabled()

        onNodeWithTag("collection-name-input").performTextInput("drafts")
        onNodeWithTag("add-collection").performClick()
        onAllNodesWithText("drafts").onFirst().assertIsDisplayed()
        // Adding the same name a second time is refused: the error appears under
        // collection-add-error and the project keeps a single collection.
        onNodeWithTag("collection-name-input").performTextInput("drafts")
        onNodeWithTag("add-collection").performClick()
        onNodeWithTag("collection-add-error").assertTextEquals("A collection named 'drafts' already exists")
        assertEquals(listOf("drafts"), project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.map { it.name })
    }
}
