/*
 * Immutable request value: the user and prompt are required, the retry count defaults to zero and
 * the other fields default to null.
 */
package io.zaltabex.domain.ai.model

data class CreateAiScreenRequest(
    val kmAuthUser: String,
    val promptString: String,
    val retryCount: Int = 0,
    val requestId: String? = null,
    val screenName: String? = null,
    val projectContext: ProjectContext? = null,
)
