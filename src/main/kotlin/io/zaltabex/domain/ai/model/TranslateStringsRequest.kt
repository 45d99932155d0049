package io.zaltabex.domain.ai.model

import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.domain.model.project.string.StringResource

/**
 * Asks the LLM service to translate the [sourceLocale] text of [resources] into each of
 * [targetLocales], on behalf of the user signed in with [authToken].
 */
data class TranslateStringsRequest(
    val authToken: String,
    val resources: List<StringResource>,
    val sourceLocale: ResourceLocale,
    val targetLocales: List<ResourceLocale>,
)

sealed interface TranslateStringsResult {
    /** Translations by resource key, then by locale code (`"es"`, `"pt-BR"`). */
    data class Success(val translations: Map<String, Map<String, String>>) : TranslateStringsResult

    /** The service answered, but with an error or a reply that holds no translations. */
    data class Error(val message: String) : TranslateStringsResult
}
