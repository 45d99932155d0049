/*
 * The Firebase screen's MVI contract, built on the shared BaseState, UIEvent and UIEffect types.
 * State holds the loading and error flags, the connection state, the project-creation form and a
 * status message. apiResultState folds the connection state into a coarser result on each read.
 * Events carry the user's intents.
 */
package io.zaltabex.presentation.firebase.viewmodel

import io.zaltabex.domain.firebase.model.CreateProjectForm
import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseApiResultState
import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseConnectionState
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface FirebaseContract {
    /**
     * Every field has a default, so State() gives an idle connection and a default form.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val connectionState: FirebaseConnectionState = FirebaseConnectionState.Idle,
        val createForm: CreateProjectForm = CreateProjectForm(),
        val statusMessage: String? = null,
    ) : BaseState {
        // Derives the result shown by the UI from the current connection state.
        val apiResultState: FirebaseApiResultState
            get() = when (val state = connectionState) {
                // These four in-progress states all map to Loading. Idle, and any state not
                // listed, falls through to Initial.
                FirebaseConnectionState.Connecting,
                FirebaseConnectionState.CreatingProject,
                FirebaseConnectionState.LoadingProjects,
                FirebaseConnectionState.AddingFirebase -> FirebaseApiResultState.Loading
                is FirebaseConnectionState.Connected -> FirebaseApiResultState.Success()
                is FirebaseConnectionState.Error -> FirebaseApiResultState.Failure(state.message)
                else -> FirebaseApiResultState.Initial
            }
    }

    /**
     * The interface is sealed, so a when over Event can be exhaustive without an else branch.
     */
    sealed interface Event : UIEvent {
        data object LoadProjects : Event
        data class ConnectExistingProject(val projectId: String) : Event
        data class AddFirebaseToExistingGcpProject(val projectId: String) : Event
        data class UpdateForm(val form: CreateProjectForm) : Event
        data object CreateNewProject : Event
        data object Retry : Event
    }

    /**
     * It adds no members to UIEffect, so it marks the screen's effect types.
     */
    interface Effect : UIEffect
}
