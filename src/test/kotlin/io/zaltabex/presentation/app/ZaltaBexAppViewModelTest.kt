/*
 * Tests the sign-in flow of ZaltaBexAppViewModel against a local user store. Each provider's
 * sign-in must emit the dashboard effect, set the signed-in user and save it. A saved user must be
 * restored at start, cancelling a sign-in must clear the loading provider, and logging out must
 * clear the session. The stored user is deleted before every test, and the main dispatcher is
 * restored after each one.
 */
package io.zaltabex.presentation.app

import com.sunildhiman90.kmauth.core.KMAuthUser
import com.sunildhiman90.kmauth.supabase.model.SupabaseOAuthProvider
import io.zaltabex.TestEnv
import io.zaltabex.platform.createLocalUserSaver
import io.zaltabex.presentation.app.viewmodel.ZaltaBexAppContract.Effect
import io.zaltabex.presentation.app.viewmodel.ZaltaBexAppContract.Event
import io.zaltabex.presentation.app.viewmodel.ZaltaBexAppViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.withTimeout
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class ZaltaBexAppViewModelTest {
    /**
     * Lazy, so the saver is created on first use in setUp, after TestEnv.start().
     */
    private val saver by lazy { createLocalUserSaver() }

    @BeforeTest
    fun setUp() {
        TestEnv.start()
        runBlocking { saver.deleteUser() }
    }

    /**
     * Waits up to 5 s for the next effect the view model emits.
     */
    private fun ZaltaBexAppViewModel.nextEffect() = runBlocking { withTimeout(5_000) { effect.first() } }

    private fun signInAndCheck(event: Event, idPrefix: String) {
        val vm = ZaltaBexAppViewModel()
        vm.setEvent(event)
        assertEquals(Effect.NavigateToDashboard, vm.nextEffect())
        val user = vm.state.value.authUser!!
        // The part of the id before the first ':' names the provider, for example github for the
        // Supabase GitHub sign-in.
        assertEquals(idPrefix, user.id.substringBefore(':'))
        assertNull(vm.state.value.loadingProvider)
        // saveUser is fire-and-forget: wait for the file to be written.
        assertEquals(user, runBlocking { withTimeout(5_000) { while (saver.loadUser() == null) delay(10); saver.loadUser() } })
    }

    @Test
    fun googleSignInSavesUserAndOpensDashboard() = signInAndCheck(Event.OnGoogleSignIn, "google")

    @Test
    fun appleSignInSavesUserAndOpensDashboard() = signInAndCheck(Event.OnAppleSignIn, "apple")

    @Test
    fun supabaseSignInSavesUserAndOpensDashboard() = signInAndCheck(Event.OnSupabaseSignIn(SupabaseOAuthProvider.GitHub), "github")

    @Test
    fun savedSessionIsRestoredAtStart() {
        val user = KMAuthUser(id = "google:ana@example.com", name = "Ana", email = "ana@example.com")
        runBlocking { saver.saveUser(user) }
        val vm = ZaltaBexAppViewModel()
        assertEquals(Effect.NavigateToDashboard, vm.nextEffect())
        assertEquals(user, vm.state.value.authUser)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun cancellingAStuckSignInFreesTheButtons() {
        // A StandardTestDispatcher queues launched coroutines until the scheduler runs them, so
        // the sign-in is still pending when the cancel arrives.
        val dispatcher = StandardTestDispatcher()
        TestEnv.setMain(dispatcher)
        val vm = ZaltaBexAppViewModel()
        vm.setEvent(Event.OnGoogleSignIn)
        assertEquals(true, vm.state.value.loadingProvider != null)
        vm.setEvent(Event.OnCancelSignIn)
        // Runs everything that was queued, including the cancelled sign-in, so any late result
        // would show up in the state.
        dispatcher.scheduler.advanceUntilIdle()
        assertNull(vm.state.value.loadingProvider)
        assertNull(vm.state.value.authUser)
    }

    @AfterTest
    fun tearDown() = TestEnv.restoreMain()

    @Test
    fun logOutClearsSessionAndReturnsToLogin() {
        val vm = ZaltaBexAppViewModel()
        vm.setEvent(Event.OnGoogleSignIn)
        vm.nextEffect()
        vm.setEvent(Event.OnLogOut)
        // A session an earlier test saved late may still open the dashboard first.
        assertEquals(Effect.NavigateToLogin, runBlocking { withTimeout(5_000) { vm.effect.first { it != Effect.NavigateToDashboard } } })
        assertNull(vm.state.value.authUser)
        // The saved session is gone as well.
        assertNull(runBlocking { saver.loadUser() })
    }
}
