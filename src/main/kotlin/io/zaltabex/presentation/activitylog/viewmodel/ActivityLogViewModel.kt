/*
 * Loads one project's activity log once at construction and clears it on request, turning each
 * use-case result into ActivityLogContract.State through setState. Both operations read only the
 * first emission of their use-case flow and map Success or Error onto state. The clear path sets
 * isClearing before launching.
 */
package io.zaltabex.presentation.activitylog.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.collaboration.usecases.CollaborationUseCases
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.project.ClearActivityLogParams
import io.zaltabex.domain.project.LoadActivityLogParams
import io.zaltabex.presentation.mvi.MviViewModel
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Lists and clears a single project's activity-log entries. All reads/writes go
 * through the collaboration use cases.
 */
class ActivityLogViewModel(
    user: KMAuthUser,
    project: Project
) : MviViewModel<ActivityLogContract.Event, ActivityLogContract.State, ActivityLogContract.Effect>(),
    KoinComponent {

    /**
     * Resolved lazily through Koin with the user as a parameter.
     */
    private val useCases: CollaborationUseCases by inject { parametersOf(user) }

    /**
     * An empty owner id falls back to the current user's id.
     */
    private val ownerId: String = project.ownerId.ifEmpty { user.id }
    private val projectId: String = project.id

    /**
     * Runs on construction, so isLoading stays true until the first result arrives.
     */
    init {
        loadLog()
    }

    override fun createInitialState(): ActivityLogContract.State = ActivityLogContract.State()

    override fun handleEvent(event: ActivityLogContract.Event) {
        when (event) {
            is ActivityLogContract.Event.OnClearLog -> clearLog()
        }
    }

    private fun loadLog() {
        launch {
            // Only the first emission is read, and any later emissions from the flow are ignored.
            val result = useCases.loadActivityLog(
                LoadActivityLogParams(ownerId = ownerId, projectId = projectId)
            ).first()
            when (result) {
                is Resource.Success -> setState {
                    copy(isLoading = false, entries = result.data)
                }

                is Resource.Error -> setState {
                    // On failure, entries keep their previous value, which is empty on the first
                    // load.
                    copy(isLoading = false, exception = result.exception)
                }
            }
        }
    }

    private fun clearLog() {
        setState { copy(isClearing = true) }
        launch {
            val result = useCases.clearActivityLog(
                ClearActivityLogParams(ownerId = ownerId, projectId = projectId)
            ).first()
            // A failed clear keeps the entries, which are still stored.
            when (result) {
                is Resource.Success -> setState { copy(isClearing = false, entries = emptyList()) }
                is Resource.Error -> setState { copy(isClearing = false, exception = result.exception) }
            }
        }
    }
}
