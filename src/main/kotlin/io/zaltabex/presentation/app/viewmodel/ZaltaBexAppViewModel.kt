/*
 * Runs the app's sign-in flow. UI events are mapped to Google, Apple or Supabase sign-in, cancel
 * or log-out, and each outcome is written into an immutable state through setState copies.
 * Navigation is sent as one-off effects. Every successful sign-in goes through onSignInSuccess,
 * which saves the user, tracks analytics, sets state and then navigates. The signInJob field is
 * shared between the sign-in methods and cancelSignIn, so cancelling only reaches the job started
 * most recently.
 */
package io.zaltabex.presentation.app.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import com.sunildhiman90.kmauth.supabase.model.SupabaseOAuthProvider

import io.zaltabex.analytics.Analytics
import io.zaltabex.analytics.AnalyticsTracker
import io.zaltabex.di.ServiceLocator
import io.zaltabex.domain.Resource
import io.zaltabex.domain.app.usecases.AppUseCases
import io.zaltabex.presentation.mvi.MviViewModel

import kotlinx.coroutines.Job

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ZaltaBexAppViewModel :
    MviViewModel<
            ZaltaBexAppContract.Event,
            ZaltaBexAppContract.State,
            ZaltaBexAppContract.Effect
            >(),
    KoinComponent {

    // Koin resolves this lazily on first access, and the init block touches it right away.
    private val useCases: AppUseCases by inject()

    // Tracks the active sign-in job so we can cancel it on demand.
    private var signInJob: Job? = null

    // A restored session jumps straight to the dashboard. An error, or a success with null data,
    // leaves the initial state as it is and sends no navigation.
    init {
        // Check for saved session on startup
        collect(useCases.loadSavedUser()) { result ->
            if (result is Resource.Success && result.data != null) {
                // State is set before the effect, the same order onSignInSuccess uses, so the
                // dashboard sees authUser.
                setState { copy(authUser = result.data) }
                setEffect { ZaltaBexAppContract.Effect.NavigateToDashboard }
            }
        }
    }

    override fun createInitialState() = ZaltaBexAppContract.State()

    override fun handleEvent(event: ZaltaBexAppContract.Event) {
        // The five events are matched one-to-one with handlers.
        when (event) {
            ZaltaBexAppContract.Event.OnGoogleSignIn -> signInWithGoogle()
            ZaltaBexAppContract.Event.OnAppleSignIn -> signInWithApple()
            is ZaltaBexAppContract.Event.OnSupabaseSignIn -> signInWithSupabase(event.provider)
            ZaltaBexAppContract.Event.OnLogOut -> logOut()
            ZaltaBexAppContract.Event.OnCancelSignIn -> cancelSignIn()
        }
    }

    private fun signInWithGoogle() {
        // loadingProvider records which button is pending, so the UI can show progress for just
        // that provider.
        setState {
            copy(
                isLoading = true,
                loadingProvider = ZaltaBexAppContract.AuthProvider.Google,
            )
        }
        // Each call replaces the stored job, so cancelSignIn can only cancel the most recent
        // sign-in.
        signInJob = launch {
            useCases.signInWithGoogle().collect { result ->
                when (result) {
                    is Resource.Success -> onSignInSuccess(result.data)
                    is Resource.Error -> setState {
                        // Failure clears loading and the pending provider so another sign-in can
                        // start. authUser is left unchanged.
                        copy(isLoading = false, exception = result.exception, loadingProvider = null)
                    }
                }
            }
        }
    }

    private fun signInWithApple() {
        setState {
            copy(
                isLoading = true,
                loadingProvider = ZaltaBexAppContract.AuthProvider.Apple,
            )
        }
        // Same flow as Google, differing only in the use case and the provider tag.
        signInJob = launch {
            useCases.signInWithApple().collect { result ->
                when (result) {
                    is Resource.Success -> onSignInSuccess(result.data)
                    is Resource.Error -> setState {
                        copy(isLoading = false, exception = result.exception, loadingProvider = null)
                    }
                }
            }
        }
    }

    private fun signInWithSupabase(provider: SupabaseOAuthProvider) {
        // The chosen OAuth provider is kept inside the loading tag, so the UI can tell Supabase
        // providers apart.
        setState {
            copy(
                isLoading = true,
                loadingProvider = ZaltaBexAppContract.AuthProvider.Supabase(provider),
            )
        }
        signInJob = launch {
            useCases.signInWithSupabase(provider).collect { result ->
                when (result) {
                    is Resource.Success -> onSignInSuccess(result.data)
                    is Resource.Error -> setState {
                        copy(isLoading = false, exception = result.exception, loadingProvider = null)
                    }
                }
            }
        }
    }

    // Cancelling stops the flow collection, so a late result can no longer set the user or
    // navigate. The loading flags are reset here because the collector will not do it. A previous
    // exception is kept.
    private fun cancelSignIn() {
        // The safe call makes cancelling a no-op when no sign-in was ever started.
        signInJob?.cancel()
        signInJob = null
        setState { copy(isLoading = false, loadingProvider = null) }
    }

    private fun logOut() {
        // Only Success changes anything. On an error the user stays signed in and no navigation
        // happens. loadingProvider is not touched here.
        collect(useCases.logOut()) { result ->
            if (result is Resource.Success) {
                setState { copy(isLoading = false, authUser = null) }
                setEffect { ZaltaBexAppContract.Effect.NavigateToLogin }
            }
        }
    }

    // saveUser is not awaited. State is set before the navigation effect so the dashboard sees
    // authUser.
    private fun onSignInSuccess(user: KMAuthUser?) {
        // A null user ends loading without navigating, and keeps any earlier exception and
        // authUser.
        if (user == null) return setState { copy(isLoading = false, loadingProvider = null) }
        collect(useCases.saveUser(user)) { /* fire-and-forget */ }
        // Track analytics
        trackAnalytics(user)
        // A previous sign-in error is cleared only on this success path.
        setState { copy(isLoading = false, exception = null, authUser = user, loadingProvider = null) }
        setEffect { ZaltaBexAppContract.Effect.NavigateToDashboard }
    }

    private fun trackAnalytics(user: KMAuthUser?) {
        try {
            val analytics = ServiceLocator.get<Analytics>()
            if (user != null) {
                // The user is identified by the id's Int hash turned into a string, which may be
                // negative (for example "-1234"). email_verified is true whenever an email is
                // present.
                analytics.identify(user.id.hashCode().toString(), mapOf("email_verified" to (user.email != null)))
                AnalyticsTracker.trackUserLogin("google")
            } else {
                // Reached only for a null user. onSignInSuccess never passes one.
                analytics.reset()
            }
        } catch (_: Exception) {
            // Analytics errors are ignored.
        }
    }
}
