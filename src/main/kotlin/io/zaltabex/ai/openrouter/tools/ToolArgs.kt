package io.zaltabex.ai.openrouter.tools

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The arguments of one tool call of the LLM; the subclass names the tool (its serial name is the
 * tool's name in the request). After the call has run on the project, [status] and [result] say how
 * it went, and the call goes back to the model with the next request. In JSON the tool's name is
 * under "tool" ("type" is an argument of some tools).
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
@JsonClassDiscriminator("tool")
sealed class ToolArgs {
    var status: ToolExecutionStatus? = null
    var result: String? = null

    /** Stands for a pass that produced no tool call (the service answered with an error). */
    @Serializable
    @SerialName("no_tool_call")
    class FakeArgs : ToolArgs()

    /** Adds a screen given as YAML (a Screen with its node tree). */
    @Serializable
    @SerialName("add_screen")
    data class AddScreenArgs(
        @SerialName("screen_yaml") val screenYaml: String,
    ) : ToolArgs()

    /** Adds a node given as YAML under the node [parentId], at [index] or last. */
    @Serializable
    @SerialName("add_node")
    data class AddNodeArgs(
        @SerialName("parent_id") val parentId: String,
        @SerialName("node_yaml") val nodeYaml: String,
        val index: Int? = null,
    ) : ToolArgs()

    /** Removes the node [nodeId] with its children. */
    @Serializable
    @SerialName("remove_node")
    data class RemoveNodeArgs(
        @SerialName("node_id") val nodeId: String,
    ) : ToolArgs()

    /** Replaces the node [nodeId] by the node given as YAML, keeping its id. */
    @Serializable
    @SerialName("update_node")
    data class UpdateNodeArgs(
        @SerialName("node_id") val nodeId: String,
        @SerialName("node_yaml") val nodeYaml: String,
    ) : ToolArgs()

    /** Adds a string resource with its default-locale [value]. */
    @Serializable
    @SerialName("add_string_resource")
    data class AddStringResourceArgs(
        val key: String,
        val value: String,
        val description: String? = null,
    ) : ToolArgs()

    /** Removes the string resource whose key is [key]. */
    @Serializable
    @SerialName("delete_string_resource")
    data class DeleteStringResourceArgs(
        val key: String,
    ) : ToolArgs()

    /** Adds an app state of [type] (string, int, float or boolean). */
    @Serializable
    @SerialName("add_app_state")
    data class AddAppStateArgs(
        val name: String,
        val type: String,
        @SerialName("default_value") val defaultValue: String? = null,
    ) : ToolArgs()

    /** Removes the app state named [name]. */
    @Serializable
    @SerialName("delete_app_state")
    data class DeleteAppStateArgs(
        val name: String,
    ) : ToolArgs()

    /** Adds a data type (a data class) with its [fields]. */
    @Serializable
    @SerialName("add_data_type")
    data class AddDataTypeArgs(
        val name: String,
        val fields: List<FieldArgs> = emptyList(),
    ) : ToolArgs()

    /** One field of [AddDataTypeArgs]: [type] is string, int, float, boolean or instant. */
    @Serializable
    data class FieldArgs(
        val name: String,
        val type: String = "string",
        @SerialName("is_list") val isList: Boolean = false,
    )

    /** Adds an API definition; [dynamicParams] is a comma-separated list of parameter names. */
    @Serializable
    @SerialName("add_api_definition")
    data class AddApiDefinitionArgs(
        val name: String,
        val method: String = "GET",
        val url: String,
        @SerialName("dynamic_params") val dynamicParams: String = "",
        @SerialName("example_response_json") val exampleResponseJson: String = "",
    ) : ToolArgs()

    /** Lists the project's API definitions (as YAML, in [result]). */
    @Serializable
    @SerialName("list_api_definitions")
    class ListApiDefinitionsArgs : ToolArgs()

    /** Removes the API definition [apiId]. */
    @Serializable
    @SerialName("delete_api_definition")
    data class DeleteApiDefinitionArgs(
        @SerialName("api_id") val apiId: String,
    ) : ToolArgs()

    /** Says the app's architecture (data types, states, strings, APIs) is ready. */
    @Serializable
    @SerialName("finish_architecture")
    class FinishArchitectureArgs : ToolArgs()

    /** The screens a new app needs, one prompt each; answers a project-creation request. */
    @Serializable
    @SerialName("create_screen_prompts")
    data class CreateScreenPromptsArgs(
        val screens: List<ScreenPromptArgs> = emptyList(),
    ) : ToolArgs()

    /** One screen of [CreateScreenPromptsArgs]. */
    @Serializable
    data class ScreenPromptArgs(
        @SerialName("screen_name") val screenName: String,
        val title: String = screenName,
        val prompt: String,
    )
}
