/*
 * Models a Firebase API call's progress as a closed set of states, so a `when` over it can be
 * exhaustive.
 */
package io.zaltabex.presentation.firebase.viewmodel.model

sealed interface FirebaseApiResultState {
    data object Initial : FirebaseApiResultState
    data object Loading : FirebaseApiResultState
    /**
     * Each outcome state carries a message that uses its default text when none is passed.
     */
    data class Success(val message: String = "Connected") : FirebaseApiResultState
    data class PartialSuccess(val message: String = "Partially connected") : FirebaseApiResultState
    data class Failure(val message: String = "Connection failed") : FirebaseApiResultState
}
