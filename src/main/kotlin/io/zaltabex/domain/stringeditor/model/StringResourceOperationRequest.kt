/*
 * Describes each string-resource edit as an immutable request value that names its target project
 * and carries the data that edit needs. Because the interface is sealed, a when over a request can
 * cover every variant without an else branch, and adding a variant makes such checks fail to
 * compile until it is handled.
 */
package io.zaltabex.domain.stringeditor.model

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.domain.model.project.string.StringResource
import io.zaltabex.domain.model.project.string.StringResourceUpdate

sealed interface StringResourceOperationRequest {
    /**
     * Every variant overrides this, so the target project can be read without first matching the
     * variant.
     */
    val project: Project

    data class Add(
        override val project: Project,
        val key: String,
        val description: String,
        val defaultValue: String,
    ) : StringResourceOperationRequest

    data class UpdateKey(
        override val project: Project,
        val resource: StringResource,
        val newKey: String,
    ) : StringResourceOperationRequest

    data class UpdateDescription(
        override val project: Project,
        val resource: StringResource,
        val newDescription: String,
    ) : StringResourceOperationRequest

    data class UpdateValue(
        override val project: Project,
        val resource: StringResource,
        val locale: ResourceLocale,
        val value: String,
    ) : StringResourceOperationRequest

    /**
     * Holds a list, so one request can name several resources; nothing here rejects an empty list.
     */
    data class Delete(
        override val project: Project,
        val resources: List<StringResource>,
    ) : StringResourceOperationRequest

    data class UpdateSupportedLocales(
        override val project: Project,
        val newLocales: List<ResourceLocale>,
    ) : StringResourceOperationRequest

    data class UpdateDefaultLocale(
        override val project: Project,
        val locale: ResourceLocale,
    ) : StringResourceOperationRequest

    data class ApplyTranslations(
        override val project: Project,
        val updates: List<StringResourceUpdate>,
    ) : StringResourceOperationRequest
}
