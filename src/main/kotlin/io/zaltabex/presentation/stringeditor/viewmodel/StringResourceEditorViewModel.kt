/*
 * Turns string-editor events into operation requests on one project and saves that same project
 * after each successful edit, delete or translation through the update-project use case. The
 * selected resource ids live in the view state and are changed by the selection events, trimmed
 * after deletes and cleared after translations. Translation collects either the resources flagged
 * as needing an update or the selected ones. It sends them with the signed-in user's access token
 * from the default locale to every other supported locale, applies the returned values, then
 * saves. Operation and save errors go into the state's exception, while translation request
 * failures are only logged.
 */
package io.zaltabex.presentation.stringeditor.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.ai.model.TranslateStringsRequest
import io.zaltabex.domain.ai.model.TranslateStringsResult
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.domain.model.project.string.StringResource
import io.zaltabex.domain.model.project.string.StringResourceUpdate
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.domain.stringeditor.model.StringResourceOperationRequest
import io.zaltabex.domain.stringeditor.usecases.StringEditorUseCases
import io.zaltabex.logger.DBLogger
import io.zaltabex.presentation.mvi.MviViewModel
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * The same project instance is passed to every operation request and to every save. A null user is
 * accepted, but translation then stops at the token check.
 */
class StringResourceEditorViewModel(
    private val kmAuthUser: KMAuthUser?,
    private val project: Project,
) : MviViewModel<StringResourceEditorContract.Event, StringResourceEditorContract.State, StringResourceEditorContract.Effect>(),
    KoinComponent {
    /**
     * Koin's inject is lazy, so the use cases are resolved with this user as a parameter on their
     * first use, not at construction.
     */
    private val useCases: StringEditorUseCases by inject { parametersOf(kmAuthUser) }

    override fun createInitialState(): StringResourceEditorContract.State = StringResourceEditorContract.State()

    /**
     * Edits go through operate, which saves on success. Deletes have their own path so the
     * selection can be trimmed, and selection events only change state without touching the
     * project.
     */
    override fun handleEvent(event: StringResourceEditorContract.Event) {
        when (event) {
            is StringResourceEditorContract.Event.OnAddStringResource ->
                operate(
                    request =
                        StringResourceOperationRequest.Add(
                            project = project,
                            key = event.key,
                            description = event.description,
                            defaultValue = event.defaultValue,
                        ),
                )

            is StringResourceEditorContract.Event.OnUpdateStringResourceKey ->
                operate(StringResourceOperationRequest.UpdateKey(project = project, resource = event.resource, newKey = event.newKey))

            is StringResourceEditorContract.Event.OnUpdateStringResourceDescription ->
                operate(
                    StringResourceOperationRequest.UpdateDescription(
                        project = project,
                        resource = event.resource,
                        newDescription = event.newDescription,
                    ),
                )

            is StringResourceEditorContract.Event.OnUpdateStringResourceValue ->
                operate(
                    StringResourceOperationRequest.UpdateValue(
                        project = project,
                        resource = event.resource,
                        locale = event.locale,
                        value = event.value,
                    ),
                )

            is StringResourceEditorContract.Event.OnDeleteStringResources ->
                deleteStringResources(event.resources)

            is StringResourceEditorContract.Event.OnUpdateSupportedLocales ->
                operate(StringResourceOperationRequest.UpdateSupportedLocales(project = project, newLocales = event.newLocales))

            is StringResourceEditorContract.Event.OnUpdateDefaultLocale ->
                operate(StringResourceOperationRequest.UpdateDefaultLocale(project = project, locale = event.locale))

            is StringResourceEditorContract.Event.OnUpdateResourceSelection ->
                updateResourceSelection(event.resourceId, event.isSelected)

            // The ids are read from the project's resource list at the moment of the event, so
            // resources added later are not part of this selection.
            StringResourceEditorContract.Event.OnSelectAllResources ->
                setState {
                    copy(
                        selectedResourceIds =
                            project.stringResourceHolder.stringResources
                                .map { it.id }
                                .toSet(),
                    )
                }

            StringResourceEditorContract.Event.OnClearResourceSelection ->
                setState { copy(selectedResourceIds = emptySet()) }

            StringResourceEditorContract.Event.OnTranslateNeedsUpdateStrings -> translateNeedsUpdateStrings()
            StringResourceEditorContract.Event.OnTranslateStrings -> translateStrings()
        }
    }

    /**
     * On success the whole project is saved; on error the exception is put into state and nothing
     * is saved.
     */
    private fun operate(request: StringResourceOperationRequest) {
        collect(useCases.stringResourceOperation.invoke(request)) { result ->
            when (result) {
                is Resource.Error ->
                    setState {
                        copy(exception = result.exception)
                    }

                is Resource.Success ->
                    saveProject()
            }
        }
    }

    /**
     * The ids are captured before the request so the matching entries can be removed from the
     * selection once the delete succeeds.
     */
    private fun deleteStringResources(resources: List<StringResource>) {
        val resourceIds = resources.map { it.id }
        collect(useCases.stringResourceOperation.invoke(StringResourceOperationRequest.Delete(project, resources))) { result ->
            when (result) {
                is Resource.Error ->
                    setState {
                        copy(exception = result.exception)
                    }

                is Resource.Success -> {
                    // Removing the deleted ids keeps the selection from pointing at resources that
                    // no longer exist, for example a selection of a, b and c after deleting a and
                    // b becomes just c.
                    setState { copy(selectedResourceIds = selectedResourceIds - resourceIds.toSet()) }
                    saveProject()
                }
            }
        }
    }

    private fun updateResourceSelection(
        resourceId: String,
        isSelected: Boolean,
    ) {
        // The new set is built from the current state; selecting an id that is already there or
        // deselecting one that is absent leaves the set unchanged.
        val currentSelection = currentState.selectedResourceIds
        val newSelection =
            if (isSelected) {
                currentSelection + resourceId
            } else {
                currentSelection - resourceId
            }
        setState { copy(selectedResourceIds = newSelection) }
    }

    private fun translateNeedsUpdateStrings() {
        val resourcesToTranslate =
            project.stringResourceHolder.stringResources.filter {
                it.needsTranslationUpdate
            }
        // With nothing flagged, the call only logs and returns, so no request is sent and the
        // state does not change.
        if (resourcesToTranslate.isEmpty()) {
            DBLogger.e("No resources need update")
            return
        }
        translateResourcesInternal(resourcesToTranslate)
    }

    private fun translateStrings() {
        // Resources are taken in project order, and selected ids that no longer match any resource
        // are ignored.
        val selectedResources =
            project.stringResourceHolder.stringResources.filter {
                it.id in currentState.selectedResourceIds
            }
        if (selectedResources.isEmpty()) {
            DBLogger.e("No resources selected")
            return
        }
        translateResourcesInternal(selectedResources)
    }

    /**
     * The default locale is the source and all other supported locales are the targets, so
     * supported en, de and fr with default en gives targets de and fr. Both guards run before
     * isTranslating is set, so an early return never leaves the flag on.
     */
    private fun translateResourcesInternal(resourcesToTranslate: List<StringResource>) {
        val defaultLocale = project.stringResourceHolder.defaultLocale.value
        val targetLocales = project.stringResourceHolder.supportedLocales.filter { it != defaultLocale }
        val token = kmAuthUser?.accessToken
        if (targetLocales.isEmpty()) {
            DBLogger.e("No target locales")
            return
        }
        if (token.isNullOrBlank()) {
            DBLogger.e("Auth token required")
            return
        }

        setState { copy(isTranslating = true) }
        collect(
            useCases.translateStrings.invoke(
                TranslateStringsRequest(
                    authToken = token,
                    resources = resourcesToTranslate,
                    sourceLocale = defaultLocale,
                    targetLocales = targetLocales,
                ),
            ),
        ) { result ->
            when (result) {
                is Resource.Error -> DBLogger.e("Translation failed", result.exception)
                is Resource.Success ->
                    when (val translateResult = result.data) {
                        is TranslateStringsResult.Success -> {
                            // Translations are looked up by resource key, and a resource whose key
                            // is absent from the response produces no update. Codes that do not
                            // parse or are not targets are dropped, so a response with de and es
                            // for targets de and fr keeps only de. A resource present in the
                            // response is still marked as not needing an update even if none of
                            // its codes survive.
                            val updates =
                                resourcesToTranslate.mapNotNull { resource ->
                                    val translations = translateResult.translations[resource.key] ?: return@mapNotNull null
                                    StringResourceUpdate(
                                        id = resource.id,
                                        // Keep only translations for the requested target locales
                                        values =
                                            translations
                                                .mapNotNull { (code, value) ->
                                                    val locale = ResourceLocale.fromString(code)?.takeIf { it in targetLocales } ?: return@mapNotNull null
                                                    locale to value
                                                }.toMap(),
                                        needsTranslationUpdate = false,
                                    )
                                }
                            if (updates.isNotEmpty()) {
                                // Apply finishes before the save below, so the saved project holds
                                // the translations; an apply error is shown like any other.
                                val applied =
                                    useCases
                                        .stringResourceOperation
                                        .invoke(
                                            StringResourceOperationRequest.ApplyTranslations(
                                                project,
                                                updates,
                                            ),
                                        ).first()
                                // Only the first value emitted by the apply flow is examined.
                                if (applied is Resource.Error) setState { copy(exception = applied.exception) }
                            }
                            // On a successful translation result the selection is cleared and the
                            // project saved, even when there were no updates or the apply step
                            // reported an error.
                            setState { copy(selectedResourceIds = emptySet()) }
                            saveProject()
                        }

                        is TranslateStringsResult.Error ->
                            DBLogger.e("Translation failed: ${translateResult.message}")
                    }
            }
            // This runs after every handled result, success or error, so the translating flag is
            // turned off whichever way the request ends.
            setState { copy(isTranslating = false) }
        }
    }

    /**
     * The request is tagged with the source "Strings". Only an error changes state here, and a
     * successful save leaves the state as it is.
     */
    private fun saveProject() {
        collect(
            useCases.updateProject.invoke(
                UpdateProjectRequest(project, source = "Strings"),
            ),
        ) { result ->
            if (result is Resource.Error) {
                setState { copy(exception = result.exception) }
            }
        }
    }
}
