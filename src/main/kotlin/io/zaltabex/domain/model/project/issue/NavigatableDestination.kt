package io.zaltabex.domain.model.project.issue

import io.zaltabex.domain.model.TopLevelDestination
import kotlinx.serialization.Serializable

/** The editor an issue is fixed in; issues are listed in the order of these editors. */
@Serializable
enum class NavigatableDestination(private val topLevelDestination: TopLevelDestination) {
    UiBuilder(TopLevelDestination.UiBuilder),
    DataTypeEditor(TopLevelDestination.DataTypeEditor),
    ApiEditor(TopLevelDestination.ApiEditor),
    ;

    /** The rail entry that opens this editor. */
    fun destinationToNavigate(): TopLevelDestination = topLevelDestination
}
