package io.zaltabex.data.stringeditor

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.string.ResourceLocale
import io.zaltabex.domain.model.project.string.StringResource
import io.zaltabex.domain.model.project.string.StringResourceUpdate
import io.zaltabex.presentation.view.common.EventResult

/**
 * Changes the string resources of a project in place. Every call returns an [EventResult]; a
 * call that reports errors changes nothing it reports on.
 *
 * Rules: a key is a resource name (a letter, then letters, digits or `_`) and unique in the
 * project. Changing the default locale's text of a resource that has other locales filled marks
 * it [StringResource.needsTranslationUpdate].
 */
class StringResourceEditorOperator {
    fun addStringResources(project: Project, newResources: List<StringResource>): EventResult {
        val result = EventResult()
        val holder = project.stringResourceHolder
        val keys = holder.stringResources.map { it.key }.toMutableSet()
        newResources.forEach { resource ->
            val error = keyError(resource.key, keys)
            if (error != null) {
                result.errorMessages.add(error)
            } else {
                keys.add(resource.key)
                holder.stringResources.add(resource)
            }
        }
        return result
    }

    fun updateStringResource(project: Project, updatedResource: StringResourceUpdate): EventResult =
        updateStringResources(project, listOf(updatedResource))

    fun updateStringResources(project: Project, stringUpdates: List<StringResourceUpdate>): EventResult {
        val result = EventResult()
        val holder = project.stringResourceHolder
        stringUpdates.forEach { update ->
            val index = holder.stringResources.indexOfFirst { it.id == update.id }
            if (index < 0) {
                result.errorMessages.add("No existe el recurso ${update.id}")
                return@forEach
            }
            val resource = holder.stringResources[index]
            if (update.key != null && update.key != resource.key) {
                val otherKeys = holder.stringResources.filter { it.id != resource.id }.map { it.key }.toSet()
                keyError(update.key, otherKeys)?.let {
                    result.errorMessages.add(it)
                    return@forEach
                }
            }
            val defaultLocale = holder.defaultLocale.value
            val values = update.values?.let { changes ->
                (resource.values + changes).filterValues { it.isNotBlank() }
            } ?: resource.values
            val sourceChanged = values[defaultLocale] != resource.values[defaultLocale]
            val hasTranslations = values.keys.any { it != defaultLocale }
            holder.stringResources[index] = resource.copy(
                key = update.key ?: resource.key,
                description = if (update.description != null) update.description.ifBlank { null } else resource.description,
                values = values,
                needsTranslationUpdate = update.needsTranslationUpdate
                    ?: (resource.needsTranslationUpdate || (sourceChanged && hasTranslations)),
            )
        }
        return result
    }

    fun deleteStringResources(project: Project, idsToDelete: List<String>): EventResult {
        val ids = idsToDelete.toSet()
        project.stringResourceHolder.stringResources.removeAll { it.id in ids }
        return EventResult()
    }

    /**
     * Sets the locales the project is written in, in the order given. The default locale always
     * stays, first when [locales] leaves it out. Values of a dropped locale are kept, so adding it
     * back brings them back.
     */
    fun updateSupportedLocales(project: Project, locales: List<ResourceLocale>): EventResult {
        val holder = project.stringResourceHolder
        val newLocales = locales.distinct().let {
            if (holder.defaultLocale.value in it) it else listOf(holder.defaultLocale.value) + it
        }
        holder.supportedLocales.clear()
        holder.supportedLocales.addAll(newLocales)
        return EventResult()
    }

    fun setDefaultLocale(project: Project, newDefault: ResourceLocale): EventResult {
        val holder = project.stringResourceHolder
        if (newDefault !in holder.supportedLocales) {
            return EventResult(mutableListOf("${newDefault.languageCode} no es un idioma del proyecto"))
        }
        holder.defaultLocale.value = newDefault
        return EventResult()
    }

    private fun keyError(key: String, takenKeys: Set<String>): String? = when {
        key.isBlank() -> "La clave no puede estar vacía"
        !KEY_PATTERN.matches(key) -> "Clave no válida: \"$key\" (letra inicial, luego letras, dígitos o _)"
        key in takenKeys -> "La clave \"$key\" ya existe"
        else -> null
    }

    private companion object {
        val KEY_PATTERN = Regex("[A-Za-z][A-Za-z0-9_]*")
    }
}
