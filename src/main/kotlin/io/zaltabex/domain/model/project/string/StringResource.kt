package io.zaltabex.domain.model.project.string

import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * One string of the app being built: its [key] (the resource name), an optional [description]
 * for translators, and its text per locale in [values].
 *
 * @property needsTranslationUpdate set when the default locale's text changed after other
 * locales were filled, so their translations are out of date.
 */
@Serializable
data class StringResource(
    val id: String = UUID.randomUUID().toString(),
    val key: String,
    val description: String? = null,
    val values: Map<ResourceLocale, String> = emptyMap(),
    val needsTranslationUpdate: Boolean = false,
)

/**
 * A change to the string resource [id]; a null field is left as it is. [values] are merged into
 * the resource's values, a blank text removing that locale's value.
 */
data class StringResourceUpdate(
    val id: String,
    val key: String? = null,
    val description: String? = null,
    val values: Map<ResourceLocale, String>? = null,
    val needsTranslationUpdate: Boolean? = null,
)
