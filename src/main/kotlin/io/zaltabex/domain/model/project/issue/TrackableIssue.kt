package io.zaltabex.domain.model.project.issue

import io.zaltabex.domain.model.project.Project

/** A problem in the project that keeps the generated app from working, fixed in [destination]. */
data class Issue(
    val destination: NavigatableDestination,
    val message: String,
)

/** An [issue] with the item it concerns inside its editor ([context]), where the editor opens. */
data class TrackableIssue(
    val issue: Issue,
    val context: DestinationContext,
)

/** The project's issues: each API definition without a URL, or with a URL that is not http(s). */
fun Project.findIssues(): List<TrackableIssue> =
    apiHolder.apiDefinitions.mapNotNull { api ->
        val message = when {
            api.url.isBlank() -> "API \"${api.name}\" has no URL"
            !api.url.startsWith("http://") && !api.url.startsWith("https://") ->
                "API \"${api.name}\": the URL must start with http:// or https://"
            else -> return@mapNotNull null
        }
        TrackableIssue(Issue(NavigatableDestination.ApiEditor, message), DestinationContext.ApiEditorScreen(api.id))
    }
