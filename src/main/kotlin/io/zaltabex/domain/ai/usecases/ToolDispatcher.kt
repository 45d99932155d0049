/*
 * Maps each kind of ToolArgs to one editor call on the project and hands back that call's
 * EventResult. dispatchToolResponse is the entry point: it runs dispatch, turns an
 * IllegalArgumentException into an error result, and copies the result text into the ToolArgs only
 * on success. String resources and app states are looked up by key or name before deletion, and a
 * missing one becomes an error without calling the operator. App state and data field types are
 * read from free text.
 */
package io.zaltabex.domain.ai.usecases

import io.zaltabex.ai.openrouter.tools.ToolArgs
import io.zaltabex.data.stringeditor.StringResourceEditorOperator
import io.zaltabex.domain.appstate.usecases.AppStateEditorOperator
import io.zaltabex.domain.datatype.usecases.DataTypeEditorOperator
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.string.StringResource
import io.zaltabex.domain.model.state.AppState
import io.zaltabex.domain.uibuilder.usecases.UiBuilderOperator
import io.zaltabex.presentation.apieditor.ApiEditorOperator
import io.zaltabex.presentation.view.common.EventResult

/**
 * Runs one tool call of the LLM on [Project], in place, through the editor operator that owns the
 * edit: screens and nodes ([UiBuilderOperator]), strings, app states, data types and APIs. What the
 * operator reports on success goes into [ToolArgs.result], so the model sees it with the next
 * request.
 */
class ToolDispatcher(
    private val uiBuilderOperator: UiBuilderOperator,
    private val stringResourceEditorOperator: StringResourceEditorOperator = StringResourceEditorOperator(),
    private val appStateEditorOperator: AppStateEditorOperator = AppStateEditorOperator(),
    private val dataTypeEditorOperator: DataTypeEditorOperator = DataTypeEditorOperator(),
    private val apiEditorOperator: ApiEditorOperator = ApiEditorOperator(),
) {
    /**
     * Only IllegalArgumentException becomes an error result here; any other exception leaves this
     * method. The returned EventResult is the one dispatch built, so its errors and result text
     * reach the caller unchanged.
     */
    fun dispatchToolResponse(project: Project, toolArgs: ToolArgs): EventResult {
        val result = try {
            dispatch(project, toolArgs)
        } catch (e: IllegalArgumentException) {
            // An exception without a message is reported by its toString, so the error list never
            // gets a null entry.
            EventResult(mutableListOf(e.message ?: e.toString()))
        }
        // toolArgs.result is written only when no error was reported; a failed call leaves it as
        // it was.
        if (result.errorMessages.isEmpty()) toolArgs.result = result.result
        return result
    }

    /**
     * With no else branch this when must be exhaustive, so a new kind of ToolArgs needs its own
     * branch here before the code compiles.
     */
    private fun dispatch(project: Project, args: ToolArgs): EventResult = when (args) {
        is ToolArgs.AddScreenArgs -> uiBuilderOperator.onAddScreenFromYaml(project, args.screenYaml)
        is ToolArgs.AddNodeArgs -> uiBuilderOperator.onAddNode(project, args.parentId, args.nodeYaml, args.index)
        is ToolArgs.RemoveNodeArgs -> uiBuilderOperator.onRemoveNode(project, args.nodeId)
        is ToolArgs.UpdateNodeArgs -> uiBuilderOperator.onUpdateNode(project, args.nodeId, args.nodeYaml)

        is ToolArgs.AddStringResourceArgs -> {
            // The new string gets a value only in the project's default locale as it is at the
            // moment of the call; other locales start without one.
            val locale = project.stringResourceHolder.defaultLocale.value
            val resource = StringResource(key = args.key, description = args.description, values = mapOf(locale to args.value))
            stringResourceEditorOperator.addStringResources(project, listOf(resource))
                .also { if (it.errorMessages.isEmpty()) it.result = "String resource '${args.key}' added." }
        }
        is ToolArgs.DeleteStringResourceArgs -> {
            // Lookup is by exact key and takes the first match; deletion then goes by that
            // resource's id.
            val resource = project.stringResourceHolder.stringResources.firstOrNull { it.key == args.key }
            if (resource == null) {
                EventResult(mutableListOf("No string resource with key '${args.key}'"))
            } else {
                stringResourceEditorOperator.deleteStringResources(project, listOf(resource.id))
            }
        }

        is ToolArgs.AddAppStateArgs -> {
            // A missing default becomes the empty string before it is parsed below.
            val default = args.defaultValue?.trim().orEmpty()
            // The type is matched after trimming and lowercasing, so " Int " picks IntAppState. A
            // default that doesn't parse falls back to 0 or 0f, and toBoolean gives true only for
            // "true" in any case. An unknown type throws, which dispatchToolResponse reports as an
            // error.
            val state: AppState<*> = when (args.type.trim().lowercase()) {
                "string" -> AppState.StringAppState(name = args.name, defaultValue = default)
                "int" -> AppState.IntAppState(name = args.name, defaultValue = default.toIntOrNull() ?: 0)
                "float" -> AppState.FloatAppState(name = args.name, defaultValue = default.toFloatOrNull() ?: 0f)
                "boolean" -> AppState.BooleanAppState(name = args.name, defaultValue = default.toBoolean())
                else -> throw IllegalArgumentException("Unknown app state type '${args.type}' (string, int, float or boolean)")
            }
            appStateEditorOperator.addAppState(project, state)
                .also { if (it.errorMessages.isEmpty()) it.result = "App state '${args.name}' added with id=${state.id}." }
        }
        is ToolArgs.DeleteAppStateArgs -> {
            // Names are compared exactly, without trimming.
            val state = project.appStateHolder.appStates.firstOrNull { it.name == args.name }
            if (state == null) {
                EventResult(mutableListOf("No app state named '${args.name}'"))
            } else {
                appStateEditorOperator.deleteAppState(project, state.id)
            }
        }

        is ToolArgs.AddDataTypeArgs -> {
            // Each field's type comes from fieldType, which never refuses a type.
            val dataType = DataType(
                className = args.name,
                fields = args.fields.map { DataField(variableName = it.name, fieldType = fieldType(it)) }.toMutableList(),
            )
            dataTypeEditorOperator.addDataType(project, dataType)
            EventResult().apply { result = "Data type '${args.name}' added with id=${dataType.id}." }
        }

        is ToolArgs.AddApiDefinitionArgs -> apiEditorOperator.onAddApiDefinition(
            project, args.name, args.method, args.url, args.dynamicParams, args.exampleResponseJson,
        )
        is ToolArgs.ListApiDefinitionsArgs -> EventResult().apply { result = apiEditorOperator.onListApiDefinitions(project) }
        is ToolArgs.DeleteApiDefinitionArgs -> apiEditorOperator.onDeleteApiDefinition(project, args.apiId)

        is ToolArgs.FinishArchitectureArgs -> EventResult().apply { result = "Architecture finished." }
        is ToolArgs.CreateScreenPromptsArgs -> EventResult(mutableListOf("create_screen_prompts is no edit of the project"))
        is ToolArgs.FakeArgs -> EventResult(mutableListOf("No tool call"))
    }

    /**
     * Unlike app state types, an unknown field type falls back to String instead of throwing:
     * "Double" gives FieldType.String. isList is passed on for every type.
     */
    private fun fieldType(field: ToolArgs.FieldArgs): FieldType<*> = when (field.type.trim().lowercase()) {
        "int" -> FieldType.Int(field.isList)
        "float" -> FieldType.Float(field.isList)
        "boolean" -> FieldType.Boolean(field.isList)
        "instant" -> FieldType.Instant(field.isList)
        else -> FieldType.String(field.isList)
    }
}
