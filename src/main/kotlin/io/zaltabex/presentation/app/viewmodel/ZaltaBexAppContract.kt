/*
 * Declares the state, sign-in provider choices, events and navigation effects for the app's
 * authentication flow. State carries the signed-in user and which provider is pending, and the
 * events and effects build on the shared MVI base types.
 */
package io.zaltabex.presentation.app.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import com.sunildhiman90.kmauth.supabase.model.SupabaseOAuthProvider
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface ZaltaBexAppContract {
    /**
     * Defaults describe the idle, signed-out case: not loading, no error, no user and no pending
     * provider.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val authUser: KMAuthUser? = null,
        val loadingProvider: AuthProvider? = null
    ) : BaseState

    /**
     * Lets loadingProvider mark which sign-in route is pending; the Supabase case also carries its
     * OAuth provider.
     */
    sealed interface AuthProvider {
        data object Google : AuthProvider
        data object Apple : AuthProvider
        data class Supabase(val provider: SupabaseOAuthProvider) : AuthProvider
    }

    sealed interface Event: UIEvent {
        data object OnGoogleSignIn : Event
        data object OnAppleSignIn : Event
        data class OnSupabaseSignIn(val provider: SupabaseOAuthProvider) : Event
        data object OnLogOut : Event
        data object OnCancelSignIn : Event
    }

    sealed interface Effect : UIEffect {
        data object NavigateToDashboard : Effect
        data object NavigateToLogin : Effect
    }
}
