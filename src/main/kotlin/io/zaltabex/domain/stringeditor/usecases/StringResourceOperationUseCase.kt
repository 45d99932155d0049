/*
 * Turns each string editor request into a single call on a StringResourceEditorOperator, then
 * raises an exception if that call reports errors. Adding builds a complete StringResource. Key,
 * description and value edits send a partial StringResourceUpdate that holds the resource id and
 * only the changed field. Deletion sends just the ids. Locale changes and applied translations
 * pass their data to the operator unchanged. The same operator instance handles every request made
 * through this use case.
 */
package io.zaltabex.domain.stringeditor.usecases

import io.zaltabex.data.stringeditor.StringResourceEditorOperator
import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.model.project.string.StringResource
import io.zaltabex.domain.model.project.string.StringResourceUpdate
import io.zaltabex.domain.stringeditor.model.StringResourceOperationRequest

/**
 * A caller may supply its own operator; otherwise each instance creates a fresh
 * StringResourceEditorOperator.
 */
open class StringResourceOperationUseCase(
    private val operator: StringResourceEditorOperator = StringResourceEditorOperator()
) : UseCaseIn<StringResourceOperationRequest>() {
    /**
     * The when has no else branch, so it compiles only by covering every request subtype, and any
     * new subtype needs a branch here. For Add, a blank description is stored as null. A blank
     * default value gives an empty values map; otherwise the map is keyed by the project's default
     * locale, so "Hello" with default locale value "en" becomes {"en" to "Hello"}. UpdateValue
     * sends a one-entry map for the given locale.
     */
    override val block: suspend (StringResourceOperationRequest) -> Unit = { request ->
        val result = when (request) {
            is StringResourceOperationRequest.Add -> operator.addStringResources(
                project = request.project,
                newResources = listOf(
                    StringResource(
                        key = request.key,
                        description = request.description.ifBlank { null },
                        values = if (request.defaultValue.isNotBlank())
                            mutableMapOf(
                                request.project.stringResourceHolder.defaultLocale.value to request.defaultValue
                            )
                        else
                            mutableMapOf()
                    )
                )
            )

            is StringResourceOperationRequest.UpdateKey -> operator.updateStringResource(
                project = request.project,
                updatedResource = StringResourceUpdate(
                    id = request.resource.id,
                    key = request.newKey
                )
            )

            is StringResourceOperationRequest.UpdateDescription -> operator.updateStringResource(
                project = request.project,
                updatedResource = StringResourceUpdate(
                    id = request.resource.id,
                    description = request.newDescription
                )
            )

            is StringResourceOperationRequest.UpdateValue -> operator.updateStringResource(
                project = request.project,
                updatedResource = StringResourceUpdate(
                    id = request.resource.id,
                    values = mapOf(request.locale to request.value)
                )
            )

            is StringResourceOperationRequest.Delete -> operator.deleteStringResources(
                project = request.project,
                idsToDelete = request.resources.map { it.id }
            )

            is StringResourceOperationRequest.UpdateSupportedLocales -> operator.updateSupportedLocales(
                project = request.project,
                locales = request.newLocales
            )

            is StringResourceOperationRequest.UpdateDefaultLocale -> operator.setDefaultLocale(
                project = request.project,
                newDefault = request.locale
            )

            is StringResourceOperationRequest.ApplyTranslations -> operator.updateStringResources(
                project = request.project,
                stringUpdates = request.updates
            )
        }
        if (result.errorMessages.isNotEmpty()) {
            // The messages are joined with the default ", " separator, so ["a", "b"] becomes "a,
            // b".
            throw IllegalStateException(result.errorMessages.joinToString())
        }
    }
}
