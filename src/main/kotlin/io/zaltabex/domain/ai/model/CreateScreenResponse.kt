package io.zaltabex.domain.ai.model

import io.zaltabex.domain.model.project.appscreen.screen.Screen

/** The outcome of one screen-generation request, tied to the prompt by [requestId]. */
sealed interface CreateScreenResponse {
    val requestId: String?

    /** Not sent yet. */
    data class BeforeRequest(override val requestId: String?) : CreateScreenResponse

    /** The reply was no readable screen: [errorMessage] says why, [errorContent] is the reply. */
    data class Error(
        val errorMessage: String,
        val errorContent: String,
        override val requestId: String?,
    ) : CreateScreenResponse

    data class Success(
        val screen: Screen,
        val message: String,
        override val requestId: String?,
    ) : CreateScreenResponse
}
