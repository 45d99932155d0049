/*
 * Drives Google sign-in through FirebaseAuthViewModel, the stored session and token refresh
 * through AuthSessionUseCase and TokenRefresher, and the Firebase and Cloud project flows through
 * FirebaseViewModel, all against the HTTP server that SettingsTestKit starts. Each test instance
 * uses its own random account email, passed through a system property, and starts from a cleared
 * session. View models run on an unconfined dispatcher bound to one scheduler. The waiting helpers
 * advance that scheduler on every poll, so use cases that delay between calls still finish.
 * Results are checked through the view model state and also by reloading the project from disk
 * with saved().
 */
package io.zaltabex.settings

import io.zaltabex.domain.Resource
import io.zaltabex.domain.firebase.model.CreateGcpProjectRequest
import io.zaltabex.domain.firebase.model.CreateProjectForm
import io.zaltabex.domain.firebase.usecases.AuthSessionUseCase
import io.zaltabex.domain.firebase.usecases.CreateGcpProjectUseCase
import io.zaltabex.domain.firebase.usecases.ListFirebaseProjectsUseCase
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.firebase.FirebaseConnectedStatus
import io.zaltabex.network.domain.auth.interfaces.TokenRefresher
import io.zaltabex.presentation.firebase.viewmodel.FirebaseAuthContract
import io.zaltabex.presentation.firebase.viewmodel.FirebaseAuthViewModel
import io.zaltabex.presentation.firebase.viewmodel.FirebaseContract.Event
import io.zaltabex.presentation.firebase.viewmodel.FirebaseViewModel
import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseConnectionState
import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseGoogleAuthState
import io.zaltabex.settings.SettingsTestKit.newProject
import io.zaltabex.settings.SettingsTestKit.saved
import io.zaltabex.settings.SettingsTestKit.user
import io.zaltabex.settings.SettingsTestKit.waitFor
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import org.koin.core.context.GlobalContext
import java.util.UUID
import io.zaltabex.TestEnv
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The Google account, the token refresh and the Firebase / Cloud project jobs, against the stand-in server. */
@OptIn(ExperimentalCoroutinesApi::class)
class SettingsFirebaseTest {
    // The use cases wait between calls (app registration, operation polls): the view models run on
    // this scheduler, whose delays are skipped.
    private val scheduler = TestCoroutineScheduler()
    /**
     * Lazy so the Koin lookup happens on first use, after setUp has run SettingsTestKit.start().
     * Field initialisers run before setUp, and GlobalContext.get() needs a started Koin context.
     */
    private val session by lazy { GlobalContext.get().get<AuthSessionUseCase>() }
    private val account = "fb-${UUID.randomUUID().toString().take(8)}@example.com"

    /**
     * The order matters. The kit starts first. Main is swapped before any view model is built, and
     * the account property is set before sign-in reads it. The session is cleared so that a
     * session left by an earlier test cannot make the restore or 401 tests pass or fail by
     * accident.
     */
    @BeforeTest
    fun setUp() {
        SettingsTestKit.start()
        TestEnv.setMain(UnconfinedTestDispatcher(scheduler))
        System.setProperty("zaltabex.google.account.email", account)
        runBlocking { session.clearSession() }
    }

    /**
     * Puts Main back so that later test classes do not run on this class's scheduler.
     */
    @AfterTest
    fun tearDown() = TestEnv.restoreMain()

    /**
     * Sends SignIn and blocks, advancing the scheduler, until the state reaches SignedIn. It
     * returns the view model so callers can read the signed-in email.
     */
    private fun signIn(): FirebaseAuthViewModel {
        val vm = FirebaseAuthViewModel()
        vm.setEvent(FirebaseAuthContract.Event.SignIn)
        waitFor(scheduler) { vm.state.value.authState is FirebaseGoogleAuthState.SignedIn }
        return vm
    }

    /**
     * Blocks until the connection state is one of Connected, Error or ProjectsLoaded, skipping
     * Idle and any in-between state. It returns whichever of those states is present when the
     * check passes.
     */
    private fun FirebaseViewModel.await(): FirebaseConnectionState {
        waitFor(scheduler) {
            val s = state.value.connectionState
            s is FirebaseConnectionState.Connected || s is FirebaseConnectionState.Error || s is FirebaseConnectionState.ProjectsLoaded
        }
        return state.value.connectionState
    }

    /**
     * Removes the UUID's dashes and keeps 10 letters or digits after a leading "p", e.g.
     * "p1a2b3c4d5e" (11 characters). The leading letter avoids the error that a digit-first id
     * such as "1abc" gets. With "-gcp" added, the id is 15 characters, under the 18-character
     * limit.
     */
    private fun uniqueId() = "p" + UUID.randomUUID().toString().filter { it.isLetterOrDigit() }.take(10)

    @Test
    fun signInKeepsTheSessionRestoresItAndSignsOut() {
        val vm = signIn()
        assertEquals(account, (vm.state.value.authState as FirebaseGoogleAuthState.SignedIn).email)
        assertEquals(account, runBlocking { session.getSession() }?.email)

        // A new view model is built with no event sent. Reaching SignedIn shows that the session
        // stored by signIn() is restored on creation.
        val restored = FirebaseAuthViewModel()
        waitFor(scheduler) { restored.state.value.authState is FirebaseGoogleAuthState.SignedIn }

        restored.setEvent(FirebaseAuthContract.Event.SignOut)
        // NotSignedIn is asserted straight after the event, but the stored session is only waited
        // for, since its removal may finish later.
        assertEquals(FirebaseGoogleAuthState.NotSignedIn, restored.state.value.authState)
        waitFor(scheduler) { runBlocking { session.getSession() } == null }
    }

    @Test
    fun aSessionWithOnlyARefreshTokenIsRestoredByRefreshing() {
        signIn()
        val refresh = runBlocking { session.getSession() }!!.refreshToken!!
        // Blanks the access token while leaving the refresh token. The new view model can then
        // reach SignedIn only by refreshing, and the refresh token must come back unchanged.
        runBlocking { session.updateAccessToken("", null) }
        val vm = FirebaseAuthViewModel()
        waitFor(scheduler) { vm.state.value.authState is FirebaseGoogleAuthState.SignedIn }
        val kept = runBlocking { session.getSession() }!!
        assertTrue(kept.accessToken.isNotBlank())
        assertEquals(refresh, kept.refreshToken)
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedAndTheCallRetried() {
        signIn()
        // The use-case call below must still succeed, and afterwards the stored access token must
        // no longer be this value. This shows that the call refreshed the token and retried.
        runBlocking { session.updateAccessToken("expired-token", null) }
        val result = runBlocking { GlobalContext.get().get<ListFirebaseProjectsUseCase>()(Unit).first() }
        assertIs<Resource.Success<*>>(result)
        val token = runBlocking { session.getSession() }!!.accessToken
        assertNotEquals("expired-token", token)
        // The refresher on its own gives a new token as well.
        val again = runBlocking { GlobalContext.get().get<TokenRefresher>().refresh() }
        assertNotNull(again)
        // The token returned by refresh() is also the one written to the session.
        assertEquals(again, runBlocking { session.getSession() }!!.accessToken)
    }

    @Test
    fun newProjectWithFirebaseIsCreatedConnectedAndListed() {
        signIn()
        val project = newProject(name = "Shop", packageName = "com.example.shop")
        val vm = FirebaseViewModel(project, user)
        // Projects are loaded and must reach ProjectsLoaded before the form is filled in and the
        // create event is sent.
        vm.setEvent(Event.LoadProjects)
        assertIs<FirebaseConnectionState.ProjectsLoaded>(vm.await())

        val prefix = uniqueId()
        vm.setEvent(Event.UpdateForm(CreateProjectForm(displayName = "Shop", projectId = prefix)))
        vm.setEvent(Event.CreateNewProject)
        val connected = assertIs<FirebaseConnectionState.Connected>(vm.await())
        // The form's id is a prefix. The created project id is the prefix plus "-zaltabex", e.g.
        // "p1a2b3c4d5e-zaltabex".
        assertEquals("$prefix-zaltabex", connected.projectId)

        // Read back from disk. The project's package name becomes both the Android package name
        // and the iOS bundle id, and the web config must be JSON with an apiKey entry.
        val info = saved(project).firebaseAppInfoHolder.firebaseAppInfo
        assertEquals("$prefix-zaltabex", info.firebaseProjectId)
        assertEquals(FirebaseConnectedStatus.Connected, info.connectedStatus)
        assertEquals("com.example.shop", info.androidApp!!.metadata.packageName)
        assertTrue("com.example.shop" in info.androidApp!!.configString)
        assertEquals("com.example.shop", info.iOSApp!!.metadata.bundleId)
        assertTrue(info.webApp!!.config.contains("\"apiKey\""))

        // A second load must now list the new project among the Firebase projects.
        vm.setEvent(Event.LoadProjects)
        val loaded = assertIs<FirebaseConnectionState.ProjectsLoaded>(vm.await())
        assertTrue(loaded.firebaseProjects.any { it.projectId == "$prefix-zaltabex" })
    }

    @Test
    fun firebaseIsAddedToAnExistingCloudProjectAndItsAppsAreReusedOnReconnect() {
        signIn()
        val gcpId = uniqueId() + "-gcp"
        // The Cloud project is created directly through the use case. It therefore appears in
        // gcpProjects but not in firebaseProjects until Firebase is added.
        val created = runBlocking {
            GlobalContext.get().get<CreateGcpProjectUseCase>()(CreateGcpProjectRequest(gcpId, "Existing")).first()
        }
        assertIs<Resource.Success<*>>(created)
        val project = newProject(name = "Blog", packageName = "com.example.blog")
        val vm = FirebaseViewModel(project, user)
        vm.setEvent(Event.LoadProjects)
        val loaded = assertIs<FirebaseConnectionState.ProjectsLoaded>(vm.await())
        assertTrue(loaded.gcpProjects.any { it.projectId == gcpId })
        assertTrue(loaded.firebaseProjects.none { it.projectId == gcpId })

        vm.setEvent(Event.AddFirebaseToExistingGcpProject(gcpId))
        // Adding Firebase keeps the Cloud project's id as the connected Firebase project id.
        assertEquals(FirebaseConnectionState.Connected(gcpId), vm.await())
        val first = saved(project).firebaseAppInfoHolder.firebaseAppInfo

        // A second project connecting to the same Firebase project by id reuses the registered apps.
        val other = Project(id = UUID.randomUUID().toString(), name = "Blog", packageName = "com.example.blog", ownerId = user.id)
        val second = FirebaseViewModel(other, user)
        second.setEvent(Event.ConnectExistingProject(gcpId))
        assertEquals(FirebaseConnectionState.Connected(gcpId), second.await())
        // This project was never created through the repository, so its app info is read from the
        // object given to the view model rather than through saved().
        val reused = other.firebaseAppInfoHolder.firebaseAppInfo
        assertEquals(first.androidApp!!.metadata.appId, reused.androidApp!!.metadata.appId)
        assertEquals(first.iOSApp!!.metadata.appId, reused.iOSApp!!.metadata.appId)
        assertEquals(first.webApp!!.metadata.appId, reused.webApp!!.metadata.appId)
    }

    @Test
    fun aTakenProjectIdIsReported() {
        signIn()
        val prefix = uniqueId()
        // Takes "$prefix-zaltabex" first, so the form below, which gets the same prefix, maps to
        // an id that already exists.
        runBlocking { GlobalContext.get().get<CreateGcpProjectUseCase>()(CreateGcpProjectRequest("$prefix-zaltabex", "Taken")).first() }
        val vm = FirebaseViewModel(newProject(), user)
        vm.setEvent(Event.LoadProjects)
        vm.await()
        vm.setEvent(Event.UpdateForm(CreateProjectForm(displayName = "Again", projectId = prefix)))
        vm.setEvent(Event.CreateNewProject)
        val error = assertIs<FirebaseConnectionState.Error>(vm.await())
        // The second argument is the failure message, so a failing run shows the actual error
        // text.
        assertTrue("already taken" in error.message, error.message)
    }

    @Test
    fun anInvalidFormIsNotSentAndConnectingAnUnknownProjectFails() {
        // 19 characters is one over the limit. The digit-first id only needs to produce some
        // error.
        assertEquals("Maximum 18 characters", CreateProjectForm("X", "a".repeat(19)).projectIdError())
        assertNotNull(CreateProjectForm("X", "1abc").projectIdError())
        signIn()
        val project = newProject()
        val vm = FirebaseViewModel(project, user)
        vm.setEvent(Event.UpdateForm(CreateProjectForm(displayName = "", projectId = "shop")))
        vm.setEvent(Event.CreateNewProject)
        // With a blank display name, nothing is sent, so the state is still Idle right after the
        // event, with no wait.
        assertEquals(FirebaseConnectionState.Idle, vm.state.value.connectionState)

        vm.setEvent(Event.ConnectExistingProject("no-such-project"))
        assertIs<FirebaseConnectionState.Error>(vm.await())
        // A failed connect leaves the stored project without a Firebase project id.
        assertNull(saved(project).firebaseAppInfoHolder.firebaseAppInfo.firebaseProjectId)
    }

    @Test
    fun withoutSignInTheProjectsCannotBeListed() {
        // setUp cleared the session and no sign-in happens here, so the listing call goes out
        // without a valid token and its error must mention 401.
        val vm = FirebaseViewModel(newProject(), user)
        vm.setEvent(Event.LoadProjects)
        val error = assertIs<FirebaseConnectionState.Error>(vm.await())
        assertTrue("401" in error.message, error.message)
    }
}
