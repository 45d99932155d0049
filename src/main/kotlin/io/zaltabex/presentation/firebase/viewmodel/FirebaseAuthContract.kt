/*
 * Defines the MVI contract for Firebase account sign-in. State holds the current
 * FirebaseGoogleAuthState along with BaseState's loading and exception fields, alongside three
 * user events and two one-off effects.
 */
package io.zaltabex.presentation.firebase.viewmodel

import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseGoogleAuthState
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface FirebaseAuthContract {

    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val authState: FirebaseGoogleAuthState = FirebaseGoogleAuthState.NotSignedIn,
    ) : BaseState

    sealed interface Event : UIEvent {
        data object SignIn : Event
        data object SignOut : Event
        data object ChangeAccount : Event
    }

    sealed interface Effect : UIEffect {
        /**
         * The access token travels only in this effect and never in State.
         */
        data class SignedIn(val accessToken: String) : Effect
        data object SignedOut : Effect
    }
}
