package io.zaltabex.domain.model.project.issue

import kotlinx.serialization.Serializable

/** Where inside an editor to open when jumping to an issue. */
@Serializable
sealed interface DestinationContext {
    /** The API editor, with the API definition [apiId] open. */
    @Serializable
    data class ApiEditorScreen(val apiId: String) : DestinationContext
}
