/*
 * Drives the project editor screen in an MVI style. On construction it loads the project once,
 * either the user's own or one owned by someone else, derives the user's role, and writes a login
 * entry to the activity log. Later events toggle dialogs, store AI assistant state, or apply edits
 * that the Viewer role cannot make. Edit events that arrive before loading finishes are checked
 * against the initial state's role.
 */
package io.zaltabex.presentation.projecteditor.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.roleOf
import io.zaltabex.domain.model.project.copyProjectContents
import io.zaltabex.domain.project.LoadSharedProjectParams
import io.zaltabex.domain.project.WriteActivityLogEntryParams
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.domain.projecteditor.usecases.ProjectEditorUseCases
import io.zaltabex.presentation.mvi.MviViewModel
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class ProjectEditorViewModel(
	private val kmAuthUser: KMAuthUser?,
	private val projectId: String,
	private val ownerId: String = "",
) : MviViewModel<
	ProjectEditorContract.Event,
	ProjectEditorContract.State,
	ProjectEditorContract.Effect
	>(), KoinComponent {

	// Inject UseCases with the signed-in user as parameter
	private val useCases: ProjectEditorUseCases by inject { parametersOf(kmAuthUser) }

	// Create initial state
	override fun createInitialState(): ProjectEditorContract.State {
		return ProjectEditorContract.State()
	}

	// Load project when ViewModel is initialized
	init {
		launch {
			// The project counts as shared only when an ownerId is given and it differs from the
			// signed-in id. A blank ownerId, or one equal to the user's own id, loads the user's
			// own project.
			val isSharedProject = ownerId.isNotBlank() && ownerId != kmAuthUser?.id
			val result = if (isSharedProject) {
				// first() takes only the first emission, so later changes from the flow are not
				// seen here.
				useCases.loadSharedProject(LoadSharedProjectParams(ownerId, projectId)).first()
			} else {
				useCases.loadProject(projectId).first()
			}
			when (result) {
				is Resource.Success -> {
					val project = result.data
					if (project != null) {
						val role = if (isSharedProject) {
							project.roleOf(kmAuthUser?.id, kmAuthUser?.email)
						} else {
							CollaboratorRole.Owner
						}
						setState { copy(isLoading = false, project = project, currentUserRole = role) }
						// Log login activity for the owner
						val targetOwnerId = ownerId.ifBlank { kmAuthUser?.id ?: "" }
						logLogin(project, targetOwnerId)
					} else {
						// A success with no data clears loading but leaves the project untouched
						// and writes no log entry.
						setState { copy(isLoading = false) }
					}
				}

				is Resource.Error -> {
					setState { copy(isLoading = false, exception = result.exception) }
				}
			}
		}
	}

	// Handle events
	override fun handleEvent(event: ProjectEditorContract.Event) {
		when (event) {
			is ProjectEditorContract.Event.OnUpdateProject -> {
				// Only Viewer is refused. Every other role, including the initial state's, may
				// edit.
				if (currentState.currentUserRole != CollaboratorRole.Viewer) {
					updateProject(event.project)
				}
			}

			is ProjectEditorContract.Event.OnUpdateAiAssistantState -> {
				setState { copy(aiAssistantUiState = event.state) }
			}

			is ProjectEditorContract.Event.OnToggleShowAiChatDialog -> {
				setState { copy(showAiChatDialog = !showAiChatDialog) }
			}

			is ProjectEditorContract.Event.OnToggleShowAiAssistantDialog -> {
				setState { copy(showAiAssistantDialog = !showAiAssistantDialog) }
			}

			is ProjectEditorContract.Event.OnAddScreensFromAi -> {
				if (currentState.currentUserRole != CollaboratorRole.Viewer) {
					addScreensFromAi(event)
				}
			}
		}
	}

	// Copy the contents of the given project into the current project
	private fun updateProject(
		project: Project,
	) {
		// No setState follows, so any visible change depends on copyProjectContents acting on the
		// project already held in state.
		currentState.project.copyProjectContents(
			project,
		)
	}

	private fun logLogin(project: Project, ownerIdForLog: String) {
		if (ownerIdForLog.isBlank()) return
		// The result of the write is taken once and ignored, so a failed log entry does not touch
		// state.
		launch {
			useCases.writeActivityLogEntry(
				WriteActivityLogEntryParams(
					ownerId = ownerIdForLog,
					projectId = project.id,
					entry = ActivityLogEntry(
						userEmail = kmAuthUser?.email ?: "",
						userName = kmAuthUser?.name ?: "",
						userProfilePicUrl = kmAuthUser?.profilePicUrl ?: "",
						category = "Sesión",
						description = "Inició sesión",
					),
				)
			).first()
		}
	}

	private fun addScreensFromAi(event: ProjectEditorContract.Event.OnAddScreensFromAi) {
		// AI screens are appended after the existing ones, with no duplicate check. A new project
		// copy is built so the state change is seen, and saved like any other edit; the editors get
		// it from the save.
		val updatedHolder = currentState.project.screenHolder.copy(
			screens = (currentState.project.screenHolder.screens + event.screens).toMutableList(),
		)
		val updatedProject = currentState.project.copy(screenHolder = updatedHolder)
		setState {
			copy(
				project = updatedProject,
				showAiAssistantDialog = false
			)
		}
		// State is updated before the save and the save result is discarded, so a failed save
		// still leaves the new screens on display.
		launch { useCases.updateProject(UpdateProjectRequest(updatedProject, source = "Asistente de IA")).first() }
	}
}
