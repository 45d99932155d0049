package io.zaltabex.presentation.firebase.viewmodel.model

/**
 * isSuccess and isLoading are separate flags; nothing here stops both being false.
 */
internal interface FirebaseApiAppResult {
    val isSuccess: Boolean
    val isLoading: Boolean

    /** The failure message, if any. */
    val failureMessage: String?
    val loadingMessage: String?

    /** Returns the app's display name. */
    fun appDisplayName(): String?
    fun appBundleName(): String?
    /** Returns the Firebase Console URL for this app. */
    fun firebaseConsoleUrl(): String?
}
