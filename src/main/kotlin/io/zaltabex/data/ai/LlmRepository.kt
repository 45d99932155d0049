/*
 * Turns app requests into chat-completions calls and the replies into result objects. Translation,
 * screen creation and the three tool requests each build a ChatRequest from a system message and
 * user messages, encode it with the shared lenient json instance and send it through post and the
 * shared HttpClient. translateStrings checks the HTTP status itself and returns Error values. The
 * other requests go through chat, which throws LlmServiceException on an HTTP error or an empty
 * reply; toolRequest turns that exception into ToolResponse.Error, while createScreen lets it
 * reach its caller. Reply content is stripped of a Markdown code fence before it is decoded.
 */
package io.zaltabex.data.ai

import io.zaltabex.ai.openrouter.OpenRouterResponseWrapper
import io.zaltabex.ai.openrouter.tools.ToolArgs
import io.zaltabex.ai.openrouter.tools.ToolDefinitions
import io.zaltabex.data.serialization.decodeFromString
import io.zaltabex.data.serialization.encodeToString
import io.zaltabex.domain.ai.interfaces.ILlmRepository
import io.zaltabex.domain.ai.model.CreateScreenResponse
import io.zaltabex.domain.ai.model.ProjectContext
import io.zaltabex.domain.ai.model.ToolResponse
import io.zaltabex.domain.ai.model.TranslateStringsRequest
import io.zaltabex.domain.ai.model.TranslateStringsResult
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.platform.getEnvVar
import kotlinx.coroutines.future.await
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/**
 * Calls the LLM service: an OpenAI-style chat completions API (`POST <host>/api/v1/chat/completions`,
 * the user's token as Bearer). The host is the setting `zaltabex.llm.url` (system property) or
 * ZALTABEX_LLM_URL, by default [DEFAULT_LLM_URL].
 *
 * The AI assistant's calls ([ILlmRepository]) go the same way: a screen comes back as YAML in the
 * message content, tool requests send the tools of [ToolDefinitions] and read the reply's
 * `tool_calls`.
 */
class LlmRepository : ILlmRepository {
    /**
     * Sends every resource that has [TranslateStringsRequest.sourceLocale] text in one chat
     * request whose user message is a JSON [TranslationPayload]; the reply's message content is
     * read as a JSON [TranslationReply].
     */
    suspend fun translateStrings(request: TranslateStringsRequest): TranslateStringsResult {
        // A resource with no text in the source locale, or only blank text there, is skipped; of
        // three resources where one lacks source text and one has "  ", only one item is sent.
        val strings = request.resources.mapNotNull { resource ->
            val text = resource.values[request.sourceLocale]?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            TranslationPayload.Item(key = resource.key, text = text, description = resource.description)
        }
        // When nothing is left to translate, no request is sent and the result is an empty
        // success.
        if (strings.isEmpty()) return TranslateStringsResult.Success(emptyMap())
        val payload = TranslationPayload(
            sourceLocale = request.sourceLocale.languageCode,
            targetLocales = request.targetLocales.map { it.languageCode },
            strings = strings,
        )
        // The json_object response format asks the service for a JSON message content;
        // TRANSLATION_INSTRUCTIONS gives the shape that TranslationReply reads.
        val chatRequest = ChatRequest(
            model = TRANSLATION_MODEL,
            messages = listOf(
                ChatMessage("system", TRANSLATION_INSTRUCTIONS),
                ChatMessage("user", json.encodeToString(TranslationPayload.serializer(), payload)),
            ),
            responseFormat = ResponseFormat("json_object"),
        )
        val response = post("/api/v1/chat/completions", request.authToken, json.encodeToString(ChatRequest.serializer(), chatRequest))
        // On a non-2xx status the service's error.message is used if the body decodes as
        // ErrorReply, else the first 200 characters of the body; a 429 with message "Rate limited"
        // gives "HTTP 429: Rate limited".
        if (response.statusCode() !in 200..299) {
            val message = runCatching { json.decodeFromString(ErrorReply.serializer(), response.body()).error.message }.getOrNull()
            return TranslateStringsResult.Error("HTTP ${response.statusCode()}: ${message ?: response.body().take(200)}")
        }
        return try {
            // The `return` inside the elvis leaves translateStrings with Error when choices is
            // empty or the first message or its content is null.
            val content = json.decodeFromString(ChatResponse.serializer(), response.body())
                .choices.firstOrNull()?.message?.content
                ?: return TranslateStringsResult.Error("Empty reply")
            // translations defaults to an empty map, so a reply of "{}" is a success with no
            // texts; keys or locales the model leaves out are simply absent, as nothing checks
            // them against the request.
            val reply = json.decodeFromString(TranslationReply.serializer(), content.withoutCodeFence())
            TranslateStringsResult.Success(reply.translations)
        } catch (e: SerializationException) {
            // A decoding failure of either the outer response or the inner translation JSON ends
            // as the same Error.
            TranslateStringsResult.Error("Unreadable reply: ${e.message}")
        } catch (e: IllegalArgumentException) {
            TranslateStringsResult.Error("Unreadable reply: ${e.message}")
        }
    }

    override suspend fun createScreen(
        kmAuthUser: String,
        promptString: String,
        retryCount: Int,
        requestId: String?,
        screenName: String?,
        projectContext: ProjectContext?,
    ): CreateScreenResponse {
        // With screenName "Login" and screens (s1, Home) and (s2, Cart), the prompt gets "Screen
        // name: Login\nScreens of the app (id, name): s1, Home, s2, Cart\n" in front; ids and
        // names share the ", " separator.
        val context = buildString {
            if (screenName != null) append("Screen name: ").append(screenName).append('\n')
            if (projectContext != null) {
                append("Screens of the app (id, name): ")
                append(projectContext.screens.joinToString { "${it.id}, ${it.name}" }).append('\n')
            }
        }
        // No response format is set here, since the screen is expected in the message content in
        // the format of screenExample.
        val chatRequest = ChatRequest(
            model = MODEL,
            messages = listOf(
                ChatMessage("system", screenInstructions()),
                ChatMessage("user", context + promptString),
            ),
        )
        val reply = chat(kmAuthUser, chatRequest)
        // A null content becomes "", which then fails to decode and gives Error.
        val content = reply.content.orEmpty().withoutCodeFence()
        return try {
            // This uses the project's decodeFromString, not the json instance, matching the
            // encodeToString that builds the example in screenExample.
            val screen = decodeFromString(Screen.serializer(), content)
            CreateScreenResponse.Success(screen, "Pantalla \"${screen.name}\" generada", requestId)
        } catch (e: SerializationException) {
            // The undecodable content goes back with the Error, along with requestId.
            CreateScreenResponse.Error(e.message ?: "Unreadable screen YAML", content, requestId)
        } catch (e: IllegalArgumentException) {
            CreateScreenResponse.Error(e.message ?: "Unreadable screen YAML", content, requestId)
        }
    }

    /**
     * The project text is put inside the system message, between TOOL_INSTRUCTIONS and the example
     * screen, so the model sees the ids and the node format together.
     */
    override suspend fun handleToolRequest(
        kmAuthUser: String,
        promptString: String,
        projectContext: String,
        previousToolArgs: List<ToolArgs>,
        retryCount: Int,
    ): ToolResponse = toolRequest(
        kmAuthUser,
        promptString,
        previousToolArgs,
        ToolDefinitions.chatTools,
        TOOL_INSTRUCTIONS + "\nThe project now (YAML):\n" + projectContext + "\n" + screenExample(),
    )

    /**
     * Without a project context, the system message is ARCHITECTURE_INSTRUCTIONS alone.
     */
    override suspend fun prepareArchitecture(
        kmAuthUser: String,
        promptString: String,
        projectContext: ProjectContext?,
        previousToolArgs: List<ToolArgs>,
        retryCount: Int,
    ): ToolResponse = toolRequest(
        kmAuthUser,
        promptString,
        previousToolArgs,
        ToolDefinitions.architectureTools,
        ARCHITECTURE_INSTRUCTIONS + (projectContext?.let { c ->
            "\nScreens of the app (id, name): " + c.screens.joinToString { "${it.id}, ${it.name}" }
        } ?: ""),
    )

    /**
     * No earlier tool calls are sent, and only the project creation tools are offered.
     */
    override suspend fun createScreenPrompts(kmAuthUser: String, promptString: String): ToolResponse =
        toolRequest(kmAuthUser, promptString, emptyList(), ToolDefinitions.projectCreationTools, PROJECT_CREATION_INSTRUCTIONS)

    /**
     * One chat request offering [tools]; the tool calls already run go along as a message, with how
     * each went. A service error or a call of an unknown tool, or with unreadable arguments, is a
     * [ToolResponse.Error].
     */
    private suspend fun toolRequest(
        token: String,
        prompt: String,
        previousToolArgs: List<ToolArgs>,
        tools: List<ToolDefinitions.Tool>,
        instructions: String,
    ): ToolResponse {
        val messages = buildList {
            add(ChatMessage("system", instructions))
            // Earlier calls go as one JSON list in a user message placed before the prompt, so the
            // prompt is always the last message.
            if (previousToolArgs.isNotEmpty()) {
                add(ChatMessage("user", "Tool calls already run, with their status and result (JSON): " +
                    json.encodeToString(ListSerializer(ToolArgs.serializer()), previousToolArgs)))
            }
            add(ChatMessage("user", prompt))
        }
        // Only LlmServiceException becomes an Error here; any other exception from post reaches
        // the caller.
        val reply = try {
            chat(token, ChatRequest(model = MODEL, messages = messages, tools = tools.map { it.toJson() }))
        } catch (e: LlmServiceException) {
            return ToolResponse.Error(e.message ?: "LLM service error")
        }
        // A null tool_calls gives no calls; the `return` inside map leaves toolRequest at the
        // first bad call, dropping any calls already read.
        val calls = reply.toolCalls.orEmpty().map { call ->
            val tool = tools.find { it.name == call.function.name }
                ?: return ToolResponse.Error("Unknown tool: ${call.function.name}")
            val args = try {
                // Blank arguments are read as "{}", so a call that sends no arguments still gets
                // decoded.
                json.decodeFromString(tool.serializer, call.function.arguments.ifBlank { "{}" })
            } catch (e: SerializationException) {
                return ToolResponse.Error("Invalid arguments for ${tool.name}: ${e.message}")
            } catch (e: IllegalArgumentException) {
                return ToolResponse.Error("Invalid arguments for ${tool.name}: ${e.message}")
            }
            OpenRouterResponseWrapper.ToolCall(call.id, args)
        }
        // With blank content, the message names the calls by their argument class minus "Args": a
        // FinishArchitectureArgs call gives "Tool calls: FinishArchitecture"; with no calls it is
        // just "Tool calls: ".
        val message = reply.content?.takeIf { it.isNotBlank() }
            ?: calls.joinToString(prefix = "Tool calls: ") { it.tool_args::class.simpleName.orEmpty().removeSuffix("Args") }
        // The exchange counts as complete when the model called no tool or called
        // finish_architecture.
        return ToolResponse.Success(
            message,
            OpenRouterResponseWrapper(
                message = message,
                tool_calls = calls,
                isConsideredComplete = calls.isEmpty() || calls.any { it.tool_args is ToolArgs.FinishArchitectureArgs },
            ),
        )
    }

    /** Sends [chatRequest] and gives the reply's message; an HTTP error or an empty reply throws [LlmServiceException]. */
    private suspend fun chat(token: String, chatRequest: ChatRequest): ChatMessage {
        // Errors are formatted as in translateStrings but thrown, so each caller decides how to
        // report them.
        val response = post("/api/v1/chat/completions", token, json.encodeToString(ChatRequest.serializer(), chatRequest))
        if (response.statusCode() !in 200..299) {
            val message = runCatching { json.decodeFromString(ErrorReply.serializer(), response.body()).error.message }.getOrNull()
            throw LlmServiceException("HTTP ${response.statusCode()}: ${message ?: response.body().take(200)}")
        }
        // An undecodable body becomes null and so ends as "Empty reply", like a reply without
        // choices.
        return try {
            json.decodeFromString(ChatResponse.serializer(), response.body()).choices.firstOrNull()?.message
        } catch (e: SerializationException) {
            null
        } ?: throw LlmServiceException("Empty reply")
    }

    /** The LLM service answered with an error, or with nothing readable. */
    class LlmServiceException(message: String) : IOException(message)

    private fun screenInstructions(): String = SCREEN_INSTRUCTIONS + "\n" + screenExample()

    /** A screen with one text, written in the YAML the app reads, so the model answers in that form. */
    private fun screenExample(): String {
        /**
         * The example is built again on each call from the current Screen and ComposeNode types,
         * so it follows any change in their serialized form.
         */
        val example = Screen(name = "Example")
        example.rootNode.value.addChild(ComposeNode.of(TextTrait(StringProperty.StringIntrinsicValue("Example text"))))
        return SCREEN_EXAMPLE_HEADER + encodeToString(Screen.serializer(), example)
    }

    /**
     * post does not check the status; every caller reads statusCode itself.
     */
    private suspend fun post(path: String, token: String, body: String): HttpResponse<String> {
        val request = HttpRequest.newBuilder(URI(llmBaseUrl().trimEnd('/') + path))
            .timeout(Duration.ofMinutes(2))
            .header("Authorization", "Bearer $token")
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body))
            .build()
        // sendAsync with await suspends the coroutine instead of blocking a thread while waiting
        // up to the two-minute request timeout.
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).await()
    }

    /** Models often wrap JSON or YAML in a Markdown code fence; this takes what is inside. */
    private fun String.withoutCodeFence(): String =
        trim().removePrefix("```json").removePrefix("```yaml").removePrefix("```").removeSuffix("```").trim()

    /** The user message of a translation request. */
    @Serializable
    data class TranslationPayload(
        val sourceLocale: String,
        val targetLocales: List<String>,
        val strings: List<Item>,
    ) {
        @Serializable
        data class Item(val key: String, val text: String, val description: String? = null)
    }

    /** The message content the model is told to answer with: key → locale code → text. */
    @Serializable
    data class TranslationReply(val translations: Map<String, Map<String, String>> = emptyMap())

    /**
     * content and toolCalls are both optional, so a reply message that carries only tool calls, or
     * only text, decodes.
     */
    @Serializable
    private data class ChatMessage(
        val role: String,
        val content: String? = null,
        @SerialName("tool_calls") val toolCalls: List<ChatToolCall>? = null,
    )

    /**
     * The defaults let a tool call with no id or no arguments still decode.
     */
    @Serializable
    private data class ChatToolCall(val id: String = "", val type: String = "function", val function: Function) {
        @Serializable
        data class Function(val name: String, val arguments: String = "{}")
    }

    @Serializable
    private data class ResponseFormat(val type: String)

    @Serializable
    private data class ChatRequest(
        val model: String,
        val messages: List<ChatMessage>,
        @SerialName("response_format") val responseFormat: ResponseFormat? = null,
        val tools: List<JsonObject>? = null,
    )

    /**
     * choices defaults to empty, so a body of "{}" decodes and then counts as an empty reply.
     */
    @Serializable
    private data class ChatResponse(val choices: List<Choice> = emptyList()) {
        @Serializable
        data class Choice(val message: ChatMessage? = null)
    }

    /**
     * error is required, so a body without it fails to decode and callers fall back to the raw
     * body text.
     */
    @Serializable
    private data class ErrorReply(val error: Detail) {
        @Serializable
        data class Detail(val message: String? = null)
    }

    companion object {
        const val DEFAULT_LLM_URL = "https://openrouter.ai"
        private const val TRANSLATION_MODEL = "openai/gpt-4o-mini"
        private const val MODEL = "openai/gpt-4o-mini"
        const val SCREEN_EXAMPLE_HEADER = "An example screen in this format:\n"
        private const val SCREEN_INSTRUCTIONS = "You design one screen of a Compose app. Answer with only the screen as YAML " +
            "(a Screen: name and rootNode, a tree of nodes each with its trait and children), no other text."
        private const val TOOL_INSTRUCTIONS = "You edit a Compose app project for the user by calling the tools given. " +
            "Use the ids of the project below. Screens and nodes are YAML in the same format as the project's."
        private const val ARCHITECTURE_INSTRUCTIONS = "You prepare a new Compose app before its screens are made: add the " +
            "data types, app states, string resources and APIs the screens will need, with the tools given. " +
            "Call finish_architecture when it is ready."
        private const val PROJECT_CREATION_INSTRUCTIONS = "The user describes an app to build. Call create_screen_prompts " +
            "once with the screens the app needs, each with a name, a title and a prompt that says what it shows."
        /**
         * ${'$'} puts a literal dollar sign in the raw string, so the prompt shows the placeholder
         * as %1$d.
         */
        private val TRANSLATION_INSTRUCTIONS = """
            You translate the string resources of a mobile app. The user message is JSON:
            {"sourceLocale": code, "targetLocales": [codes], "strings": [{"key", "text", "description"}]}.
            Translate each text from sourceLocale into every target locale, keeping placeholders
            such as %s, %1${'$'}d and {name} unchanged; the description only gives context.
            Answer with only a JSON object: {"translations": {"<key>": {"<locale code>": "<text>"}}}.
        """.trimIndent()

        /**
         * ignoreUnknownKeys drops extra fields of the service's replies; explicitNulls = false
         * leaves null fields out of requests, so a ChatRequest without tools sends no "tools" key
         * and missing fields decode as null.
         */
        private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
        /**
         * One client serves every request, with a 15-second connect timeout on top of each
         * request's own timeout.
         */
        private val client: HttpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15)).build()

        /** The LLM service's host: the setting, else the real service. */
        fun llmBaseUrl(): String =
            System.getProperty("zaltabex.llm.url")?.takeIf { it.isNotBlank() } ?: getEnvVar("ZALTABEX_LLM_URL") ?: DEFAULT_LLM_URL
    }
}
