/*
 * Defines the activity-log screen's state, its single clear event and an empty effect type used by
 * the MVI view model.
 */
package io.zaltabex.presentation.activitylog.viewmodel

import io.zaltabex.domain.model.project.activitylog.ActivityLogEntry
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface ActivityLogContract {

    data class State(
        override val isLoading: Boolean = true,
        override val exception: java.lang.Exception? = null,
        val entries: List<ActivityLogEntry> = emptyList(),
        val isClearing: Boolean = false
    ) : BaseState

    sealed interface Event : UIEvent {
        data object OnClearLog : Event
    }

    interface Effect : UIEffect
}
