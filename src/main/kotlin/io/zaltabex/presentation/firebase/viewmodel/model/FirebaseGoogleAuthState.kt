package io.zaltabex.presentation.firebase.viewmodel.model

/** The Google account the Firebase settings work with. */
sealed interface FirebaseGoogleAuthState {
    data object NotSignedIn : FirebaseGoogleAuthState

    data object Loading : FirebaseGoogleAuthState

    data class SignedIn(val email: String, val accessToken: String) : FirebaseGoogleAuthState

    data class Error(val message: String) : FirebaseGoogleAuthState
}
