/*
 * Describes each tool the model may call as a JSON function schema and pairs it with the
 * serializer for its ToolArgs subclass. Small helpers build the schema: string() for a described
 * string parameter, tool() for the list of required names, and Tool.toJson() for the entry sent in
 * a request. Three lists choose which tools each kind of request offers, and find() looks up a
 * tool by name across all of them.
 */
package io.zaltabex.ai.openrouter.tools

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * The tools the LLM may call, as the `tools` of a chat request (function name, description and
 * JSON-schema parameters), and the serializer that reads each tool's arguments back.
 */
object ToolDefinitions {

    /** One tool: its [name], what it does and its parameters (name → (JSON type, description)). */
    class Tool(
        val name: String,
        val description: String,
        val serializer: KSerializer<out ToolArgs>,
        private val parameters: JsonObject,
        private val required: List<String>,
    ) {
        /**
         * Produces {type: function, function: {name, description, parameters}}. Here parameters is
         * an object schema whose properties are the stored parameter map and whose required array
         * lists the required names in declaration order.
         */
        fun toJson(): JsonObject = buildJsonObject {
            put("type", "function")
            putJsonObject("function") {
                put("name", name)
                put("description", description)
                putJsonObject("parameters") {
                    put("type", "object")
                    put("properties", parameters)
                    putJsonArray("required") { required.forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } }
                }
            }
        }
    }

    /**
     * Schema for one string parameter with a description. It is used for most tool parameters and
     * for the string properties of array items.
     */
    private fun string(description: String) = buildJsonObject {
        put("type", "string")
        put("description", description)
    }

    /**
     * Keeps the parameters in the given order and marks each one as required unless it is listed
     * in optional. For add_node, the parameters parent_id, node_yaml and index with optional =
     * {index} give required = [parent_id, node_yaml]. A tool with no parameters gets empty
     * properties and an empty required list. A name passed twice keeps only its last schema in
     * properties but appears twice in required.
     */
    private fun tool(
        name: String,
        description: String,
        serializer: KSerializer<out ToolArgs>,
        vararg params: Pair<String, JsonObject>,
        optional: Set<String> = emptySet(),
    ) = Tool(
        name,
        description,
        serializer,
        JsonObject(params.toMap()),
        params.map { it.first }.filter { it !in optional },
    )

    val addScreen = tool(
        "add_screen", "Adds a screen to the app. screen_yaml is a Screen in YAML: name and rootNode (a node tree).",
        ToolArgs.AddScreenArgs.serializer(),
        "screen_yaml" to string("The screen as YAML"),
    )
    /**
     * index is typed as an integer and has no description. It is optional in the schema, and
     * AddNodeArgs defaults it to null, so the model may leave it out.
     */
    val addNode = tool(
        "add_node", "Adds a node (YAML) under the node parent_id of a screen, at index or last.",
        ToolArgs.AddNodeArgs.serializer(),
        "parent_id" to string("Id of the parent node"),
        "node_yaml" to string("The node as YAML"),
        "index" to buildJsonObject { put("type", "integer") },
        optional = setOf("index"),
    )
    val removeNode = tool(
        "remove_node", "Removes the node node_id and its children.",
        ToolArgs.RemoveNodeArgs.serializer(),
        "node_id" to string("Id of the node"),
    )
    val updateNode = tool(
        "update_node", "Replaces the node node_id by node_yaml, keeping its id.",
        ToolArgs.UpdateNodeArgs.serializer(),
        "node_id" to string("Id of the node"),
        "node_yaml" to string("The new node as YAML"),
    )
    val addStringResource = tool(
        "add_string_resource", "Adds a string resource: key (a letter, then letters, digits or _) and its text.",
        ToolArgs.AddStringResourceArgs.serializer(),
        "key" to string("Resource name"),
        "value" to string("Text in the default locale"),
        "description" to string("Context for translators"),
        optional = setOf("description"),
    )
    val deleteStringResource = tool(
        "delete_string_resource", "Removes the string resource with this key.",
        ToolArgs.DeleteStringResourceArgs.serializer(),
        "key" to string("Resource name"),
    )
    /**
     * default_value may be left out, in which case AddAppStateArgs holds null.
     */
    val addAppState = tool(
        "add_app_state", "Adds an app-wide state. type is string, int, float or boolean.",
        ToolArgs.AddAppStateArgs.serializer(),
        "name" to string("State name"),
        "type" to string("string, int, float or boolean"),
        "default_value" to string("Initial value"),
        optional = setOf("default_value"),
    )
    val deleteAppState = tool(
        "delete_app_state", "Removes the app state with this name.",
        ToolArgs.DeleteAppStateArgs.serializer(),
        "name" to string("State name"),
    )
    /**
     * fields is not listed in optional, so it is required. Its item schema lists name, type and
     * is_list with no required list of its own. FieldArgs defaults type to "string" and is_list to
     * false, but name has no default.
     */
    val addDataType = tool(
        "add_data_type", "Adds a data type (data class) with fields; a field type is string, int, float, boolean or instant.",
        ToolArgs.AddDataTypeArgs.serializer(),
        "name" to string("Class name"),
        "fields" to buildJsonObject {
            put("type", "array")
            putJsonObject("items") {
                put("type", "object")
                putJsonObject("properties") {
                    put("name", string("Field name"))
                    put("type", string("Field type"))
                    putJsonObject("is_list") { put("type", "boolean") }
                }
            }
        },
    )
    val addApiDefinition = tool(
        "add_api_definition", "Adds an API definition to call from the app.",
        ToolArgs.AddApiDefinitionArgs.serializer(),
        "name" to string("API name"),
        "method" to string("GET, POST, PUT, PATCH or DELETE"),
        "url" to string("Endpoint URL"),
        "dynamic_params" to string("Comma-separated parameter names"),
        "example_response_json" to string("An example JSON response"),
        optional = setOf("dynamic_params", "example_response_json"),
    )
    val listApiDefinitions = tool(
        "list_api_definitions", "Lists the project's API definitions.",
        ToolArgs.ListApiDefinitionsArgs.serializer(),
    )
    val deleteApiDefinition = tool(
        "delete_api_definition", "Removes the API definition api_id.",
        ToolArgs.DeleteApiDefinitionArgs.serializer(),
        "api_id" to string("Id of the API definition"),
    )
    /**
     * finish_architecture takes no parameters, and only architectureTools offers it.
     */
    val finishArchitecture = tool(
        "finish_architecture", "Call when the app's data types, states, strings and APIs are ready.",
        ToolArgs.FinishArchitectureArgs.serializer(),
    )
    /**
     * Each item of screens becomes a ScreenPromptArgs, and a missing title falls back to the
     * screen_name value.
     */
    val createScreenPrompts = tool(
        "create_screen_prompts", "Lists the screens the requested app needs, with a prompt to generate each.",
        ToolArgs.CreateScreenPromptsArgs.serializer(),
        "screens" to buildJsonObject {
            put("type", "array")
            putJsonObject("items") {
                put("type", "object")
                putJsonObject("properties") {
                    put("screen_name", string("Screen name"))
                    put("title", string("Screen title"))
                    put("prompt", string("What the screen shows"))
                }
            }
        },
    )

    /** The tools of the editor's AI chat: every edit of the project. */
    val chatTools = listOf(
        addScreen, addNode, removeNode, updateNode,
        addStringResource, deleteStringResource, addAppState, deleteAppState, addDataType,
        addApiDefinition, listApiDefinitions, deleteApiDefinition,
    )

    /** The tools of the architecture pass of a new app: everything but the screens. */
    val architectureTools = listOf(
        addDataType, addAppState, addStringResource, addApiDefinition, listApiDefinitions, finishArchitecture,
    )

    /** The one tool of a project-creation request. */
    val projectCreationTools = listOf(createScreenPrompts)

    /**
     * Object properties initialize from top to bottom, so this map must stay below the three lists
     * it reads; placed above them, it would read the lists before they are set. Five tools sit in
     * both chatTools and architectureTools, but they are the same instances, so the 19 list
     * entries collapse to 14 names. A tool left out of all three lists cannot be found by find().
     */
    private val byName = (chatTools + architectureTools + projectCreationTools).associateBy { it.name }

    /** The tool called [name], or null for a tool the app doesn't have. */
    fun find(name: String): Tool? = byName[name]
}
