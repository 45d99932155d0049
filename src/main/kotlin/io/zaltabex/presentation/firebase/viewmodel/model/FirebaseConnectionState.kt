package io.zaltabex.presentation.firebase.viewmodel.model

import io.zaltabex.domain.firebase.model.FirebaseProject
import io.zaltabex.domain.firebase.model.GcpProject

/**
 * Represents the state of Firebase/GCP connection operations.
 */
sealed interface FirebaseConnectionState {
    /** No operation in progress. */
    data object Idle : FirebaseConnectionState

    /** Fetching the list of projects. */
    data object LoadingProjects : FirebaseConnectionState

    /** Firebase and GCP projects have been loaded. */
    data class ProjectsLoaded(
        val firebaseProjects: List<FirebaseProject>,
        val gcpProjects: List<GcpProject>,
    ) : FirebaseConnectionState

    /** Creating a new project. */
    data object CreatingProject : FirebaseConnectionState

    /** Adding Firebase to a project. */
    data object AddingFirebase : FirebaseConnectionState

    /** Connecting to the project. */
    data object Connecting : FirebaseConnectionState

    /** Connected to the project with the given id. */
    data class Connected(val projectId: String) : FirebaseConnectionState

    /** A failure with a message. */
    data class Error(val message: String) : FirebaseConnectionState
}
