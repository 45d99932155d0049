/*
 * Drives Google sign-in state for the UI: handleEvent starts sign-in, sign-out or an account
 * switch, and each outcome is written to authState, with a one-off effect on sign-out or success.
 * On creation it reads the stored session and signs in silently, either with the saved access
 * token or by trading the refresh token for a new one. onAuthSuccess is where every success path
 * ends, setting SignedIn and emitting the SignedIn effect.
 */
package io.zaltabex.presentation.firebase.viewmodel

import io.zaltabex.domain.Resource
import io.zaltabex.domain.firebase.model.GoogleOAuthResult
import io.zaltabex.domain.firebase.usecases.AuthSessionUseCase
import io.zaltabex.domain.firebase.usecases.RefreshTokenUseCase
import io.zaltabex.domain.firebase.usecases.SignInWithGoogleUseCase
import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseGoogleAuthState
import io.zaltabex.presentation.mvi.MviViewModel
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Manages Firebase Google sign-in state.
 *
 * On init, checks for a stored session and auto-signs in if tokens are valid
 * (refreshing the access token transparently if needed).
 */
class FirebaseAuthViewModel : MviViewModel<FirebaseAuthContract.Event, FirebaseAuthContract.State, FirebaseAuthContract.Effect>(), KoinComponent {

    private val authSession: AuthSessionUseCase by inject()
    private val signInWithGoogle: SignInWithGoogleUseCase by inject()
    private val refreshTokenUseCase: RefreshTokenUseCase by inject()

    override fun createInitialState() = FirebaseAuthContract.State()

    init {
        // Attempt silent sign-in from stored session.
        launch {
            // With no stored session the initial state stays as it is. A non-blank access token is
            // accepted without any expiry check, and only a blank one falls back to the refresh
            // token.
            val session = authSession.getSession() ?: return@launch
            if (session.accessToken.isNotBlank()) {
                onAuthSuccess(session.accessToken, session.email)
            } else if (!session.refreshToken.isNullOrBlank()) {
                refreshAccessToken(session.refreshToken!!, session.email)
            }
        }
    }

    override fun handleEvent(event: FirebaseAuthContract.Event) {
        when (event) {
            FirebaseAuthContract.Event.SignIn -> doSignIn()
            FirebaseAuthContract.Event.SignOut -> doSignOut()
            FirebaseAuthContract.Event.ChangeAccount -> doChangeAccount()
        }
    }

    private fun doSignIn() {
        setState { copy(authState = FirebaseGoogleAuthState.Loading) }
        launch {
            // Loading is set before the launch so the UI shows it at once. A Success without an
            // email is reported with an empty string.
            when (val result = signInWithGoogle()) {
                is GoogleOAuthResult.Success -> onAuthSuccess(result.accessToken, result.email ?: "")
                is GoogleOAuthResult.Failure -> setState { copy(authState = FirebaseGoogleAuthState.Error(result.message)) }
                is GoogleOAuthResult.Cancelled -> setState { copy(authState = FirebaseGoogleAuthState.NotSignedIn) }
            }
        }
    }

    private fun doSignOut() {
        // Clearing runs in its own coroutine, so the state and the SignedOut effect below are set
        // without waiting for it.
        launch { authSession.clearSession() }
        setState { copy(authState = FirebaseGoogleAuthState.NotSignedIn) }
        setEffect { FirebaseAuthContract.Effect.SignedOut }
    }

    private fun doChangeAccount() {
        launch { authSession.clearSession() }
        setState { copy(authState = FirebaseGoogleAuthState.NotSignedIn) }
        // doSignIn replaces NotSignedIn with Loading straight away.
        doSignIn()
    }

    private suspend fun refreshAccessToken(refreshToken: String, email: String) {
        // Only the first value from the flow is used. A response with an error or a blank token
        // counts as signed out. Otherwise both new tokens are stored before success is reported
        // with the session's email.
        when (val r = refreshTokenUseCase(refreshToken).first()) {
            is Resource.Success -> {
                val response = r.data
                if (response.error != null || response.accessToken.isBlank()) {
                    setState { copy(authState = FirebaseGoogleAuthState.NotSignedIn) }
                } else {
                    authSession.updateAccessToken(response.accessToken, response.refreshToken)
                    onAuthSuccess(response.accessToken, email)
                }
            }
            is Resource.Error -> setState { copy(authState = FirebaseGoogleAuthState.NotSignedIn) }
        }
    }

    private fun onAuthSuccess(accessToken: String, email: String) {
        setState { copy(authState = FirebaseGoogleAuthState.SignedIn(email, accessToken)) }
        setEffect { FirebaseAuthContract.Effect.SignedIn(accessToken) }
    }
}
