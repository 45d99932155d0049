/*
 * Runs the Firebase connection screen for one project. handleEvent routes each event to a loader
 * or an action. Each of these first sets an in-progress connectionState and message, then runs a
 * use case and replaces that state with a result or an error. Loading fetches the Firebase and GCP
 * project lists and stores both in ProjectsLoaded. Connecting, adding Firebase and creating a
 * project each collect a use-case flow and end in Connected or Error. Creating reads its form from
 * state, so UpdateForm must come first, and it takes the GCP list only while the state is still
 * ProjectsLoaded.
 */
package io.zaltabex.presentation.firebase.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.firebase.model.AddFirebaseAndConnectRequest
import io.zaltabex.domain.firebase.model.ConnectFirebaseProjectRequest
import io.zaltabex.domain.firebase.model.CreateAndConnectFirebaseProjectRequest
import io.zaltabex.domain.firebase.usecases.AddFirebaseAndConnectUseCase
import io.zaltabex.domain.firebase.usecases.ConnectFirebaseProjectUseCase
import io.zaltabex.domain.firebase.usecases.CreateAndConnectFirebaseProjectUseCase
import io.zaltabex.domain.firebase.usecases.ListFirebaseProjectsUseCase
import io.zaltabex.domain.firebase.usecases.ListGcpProjectsUseCase
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.firebase.viewmodel.FirebaseContract.Effect
import io.zaltabex.presentation.firebase.viewmodel.FirebaseContract.Event
import io.zaltabex.presentation.firebase.viewmodel.FirebaseContract.State
import io.zaltabex.presentation.firebase.viewmodel.model.FirebaseConnectionState
import io.zaltabex.presentation.mvi.MviViewModel
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * project is attached to every connect, add and create request, and the signed-in user, which may
 * be null, is handed to the three use cases that change remote projects.
 */
class FirebaseViewModel(
    private val project: Project,
    private val KMAuthUser: KMAuthUser?,
) : MviViewModel<Event, State, Effect>(), KoinComponent {

    /**
     * Koin's inject is lazy, so each use case is resolved on its first call rather than at
     * construction.
     */
    private val listFirebaseProjects: ListFirebaseProjectsUseCase by inject()
    private val listGcpProjects: ListGcpProjectsUseCase by inject()
    /**
     * parametersOf passes the user captured by this view model to the factory, so every request
     * made through this instance runs as that same user.
     */
    private val connectFirebaseProject: ConnectFirebaseProjectUseCase by inject { parametersOf(KMAuthUser) }
    private val addFirebaseAndConnect: AddFirebaseAndConnectUseCase by inject { parametersOf(KMAuthUser) }
    private val createAndConnectFirebase: CreateAndConnectFirebaseProjectUseCase by inject { parametersOf(KMAuthUser) }

    override fun createInitialState() = State()

    /**
     * Each event maps to exactly one branch; only LoadProjects and the three connect events start
     * remote work.
     */
    override fun handleEvent(event: Event) {
        when (event) {
            Event.LoadProjects -> loadProjects()

            is Event.ConnectExistingProject -> connectExistingProject(event.projectId)
            is Event.AddFirebaseToExistingGcpProject -> addFirebaseToExistingGcpProject(event.projectId)
            is Event.CreateNewProject -> createNewProjectWithFirebase()

            is Event.UpdateForm -> setState { copy(createForm = event.form) }

            // Retry just clears the state back to Idle with no message and starts no request on
            // its own.
            Event.Retry -> setState { copy(connectionState = FirebaseConnectionState.Idle, statusMessage = null) }
        }
    }

    private fun loadProjects() {
        setState {
            copy(
                connectionState = FirebaseConnectionState.LoadingProjects,
                statusMessage = "Loading your projects...",
            )
        }

        // Both lists are fetched one after the other, and first() keeps only the first Resource of
        // each flow. A failed Firebase list still lets the GCP list be requested before the error
        // is thrown below.
        launch {
            try {
                val firebaseResult = listFirebaseProjects(Unit).first()
                val gcpResult = listGcpProjects(Unit).first()

                if (firebaseResult is Resource.Error) throw firebaseResult.exception
                if (gcpResult is Resource.Error) throw gcpResult.exception

                // By this point neither result is an Error, so both are cast to Success; a failed
                // cast falls into the catch like any other exception.
                val fbProjects = (firebaseResult as Resource.Success).data
                val gcpProjects = (gcpResult as Resource.Success).data

                setState {
                    copy(
                        connectionState = FirebaseConnectionState.ProjectsLoaded(
                            firebaseProjects = fbProjects,
                            gcpProjects = gcpProjects,
                        ),
                        statusMessage = null,
                    )
                }
            } catch (e: Exception) {
                // Print the full cause chain
                var cause: Throwable? = e
                // Each wrapped cause gets its own line, so an exception wrapping one cause prints
                // two lines.
                while (cause != null) {
                    println("[FirebaseVM] ${cause::class.simpleName}: ${cause.message}")
                    cause = cause.cause
                }
                // Only connectionState changes here, so the loading message set at the start stays
                // in statusMessage.
                setState {
                    copy(
                        connectionState = FirebaseConnectionState.Error(
                            e.message ?: "Failed to load projects",
                        ),
                    )
                }
            }
        }
    }

    /**
     * The chosen id is both sent in the request and shown as connected on success.
     */
    private fun connectExistingProject(projectId: String) {
        setState {
            copy(
                connectionState = FirebaseConnectionState.Connecting,
                statusMessage = "Connecting to $projectId...",
            )
        }

        // Every emission of the flow replaces the state, so if several results arrive, the last
        // one decides what the screen shows.
        collect(
            connectFirebaseProject(
                ConnectFirebaseProjectRequest(project = project, firebaseProjectId = projectId),
            ),
        ) { result ->
            when (result) {
                is Resource.Success ->
                    setState {
                        copy(
                            connectionState = FirebaseConnectionState.Connected(projectId),
                            statusMessage = "Connected to $projectId",
                        )
                    }
                is Resource.Error ->
                    setState {
                        // The message is cleared so that only the error text is shown.
                        copy(
                            connectionState = FirebaseConnectionState.Error(
                                result.exception.message ?: "Connection failed",
                            ),
                            statusMessage = null,
                        )
                    }
            }
        }
    }

    /**
     * The flow is the same as connecting, but with an AddingFirebase stage and a different use
     * case.
     */
    private fun addFirebaseToExistingGcpProject(projectId: String) {
        setState {
            copy(
                connectionState = FirebaseConnectionState.AddingFirebase,
                statusMessage = "Adding Firebase to $projectId...",
            )
        }

        // The chosen GCP project id is sent as projectId, and on success that same id is
        // reported as connected.
        collect(
            addFirebaseAndConnect(
                AddFirebaseAndConnectRequest(project = project, projectId = projectId),
            ),
        ) { result ->
            when (result) {
                is Resource.Success ->
                    setState {
                        copy(
                            connectionState = FirebaseConnectionState.Connected(projectId),
                            statusMessage = "Connected to $projectId",
                        )
                    }
                is Resource.Error ->
                    setState {
                        copy(
                            connectionState = FirebaseConnectionState.Error(
                                result.exception.message ?: "Failed to add Firebase",
                            ),
                            statusMessage = null,
                        )
                    }
            }
        }
    }

    /**
     * The form comes from currentState, so it holds whatever the last UpdateForm event stored.
     */
    private fun createNewProjectWithFirebase() {
        val form = currentState.createForm
        // An invalid form ends the call with no state change and no request.
        if (!form.isValid) return

        // Parent of the first loaded GCP project, or empty if none is loaded
        val parent = (currentState.connectionState as? FirebaseConnectionState.ProjectsLoaded)
            ?.gcpProjects?.firstOrNull()?.parent ?: ""

        // The project list in connectionState is replaced here, so a second create would find no
        // ProjectsLoaded and fall back to an empty parent.
        setState {
            copy(
                connectionState = FirebaseConnectionState.CreatingProject,
                statusMessage = "Creating \"${form.displayName}\"...",
            )
        }

        // The form's projectId is sent as projectId. On success, the id shown comes from the
        // result and not from the form.
        collect(
            createAndConnectFirebase(
                CreateAndConnectFirebaseProjectRequest(
                    project = project,
                    projectId = form.projectId,
                    displayName = form.displayName,
                    parent = parent,
                ),
            ),
        ) { result ->
            when (result) {
                is Resource.Success ->
                    setState {
                        // result.data is the id reported by the use case, and it is used for both
                        // the Connected state and the message.
                        copy(
                            connectionState = FirebaseConnectionState.Connected(result.data),
                            statusMessage = "Connected to ${result.data}",
                        )
                    }
                is Resource.Error ->
                    setState {
                        // Errors from creation are handled the same way as the other actions, with
                        // only the fallback text differing.
                        copy(
                            connectionState = FirebaseConnectionState.Error(
                                result.exception.message ?: "Failed to create project",
                            ),
                            statusMessage = null,
                        )
                    }
            }
        }
    }
}
