package io.zaltabex.data.ai

import io.zaltabex.domain.ai.model.TranslateStringsRequest
import io.zaltabex.domain.ai.model.TranslateStringsResult
import io.zaltabex.platform.getEnvVar
import kotlinx.coroutines.future.await
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

/**
 * Calls the LLM service: an OpenAI-style chat completions API (`POST <host>/api/v1/chat/completions`,
 * the user's token as Bearer). The host is the setting `zaltabex.llm.url` (system property) or
 * ZALTABEX_LLM_URL, by default [DEFAULT_LLM_URL].
 */
class LlmRepository {
    /**
     * Sends every resource that has [TranslateStringsRequest.sourceLocale] text in one chat
     * request whose user message is a JSON [TranslationPayload]; the reply's message content is
     * read as a JSON [TranslationReply].
     */
    suspend fun translateStrings(request: TranslateStringsRequest): TranslateStringsResult {
        val strings = request.resources.mapNotNull { resource ->
            val text = resource.values[request.sourceLocale]?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            TranslationPayload.Item(key = resource.key, text = text, description = resource.description)
        }
        if (strings.isEmpty()) return TranslateStringsResult.Success(emptyMap())
        val payload = TranslationPayload(
            sourceLocale = request.sourceLocale.languageCode,
            targetLocales = request.targetLocales.map { it.languageCode },
            strings = strings,
        )
        val chatRequest = ChatRequest(
            model = TRANSLATION_MODEL,
            messages = listOf(
                ChatMessage("system", TRANSLATION_INSTRUCTIONS),
                ChatMessage("user", json.encodeToString(TranslationPayload.serializer(), payload)),
            ),
            responseFormat = ResponseFormat("json_object"),
        )
        val response = post("/api/v1/chat/completions", request.authToken, json.encodeToString(ChatRequest.serializer(), chatRequest))
        if (response.statusCode() !in 200..299) {
            val message = runCatching { json.decodeFromString(ErrorReply.serializer(), response.body()).error.message }.getOrNull()
            return TranslateStringsResult.Error("HTTP ${response.statusCode()}: ${message ?: response.body().take(200)}")
        }
        return try {
            val content = json.decodeFromString(ChatResponse.serializer(), response.body())
                .choices.firstOrNull()?.message?.content
                ?: return TranslateStringsResult.Error("Empty reply")
            val reply = json.decodeFromString(TranslationReply.serializer(), content.withoutCodeFence())
            TranslateStringsResult.Success(reply.translations)
        } catch (e: SerializationException) {
            TranslateStringsResult.Error("Unreadable reply: ${e.message}")
        } catch (e: IllegalArgumentException) {
            TranslateStringsResult.Error("Unreadable reply: ${e.message}")
        }
    }

    private suspend fun post(path: String, token: String, body: String): HttpResponse<String> {
        val request = HttpRequest.newBuilder(URI(llmBaseUrl().trimEnd('/') + path))
            .timeout(Duration.ofMinutes(2))
            .header("Authorization", "Bearer $token")
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(body))
            .build()
        return client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).await()
    }

    /** Models often wrap JSON in a Markdown code fence; this takes what is inside. */
    private fun String.withoutCodeFence(): String =
        trim().removePrefix("```json").removePrefix("```").removeSuffix("```").trim()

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

    @Serializable
    private data class ChatMessage(val role: String, val content: String? = null)

    @Serializable
    private data class ResponseFormat(val type: String)

    @Serializable
    private data class ChatRequest(
        val model: String,
        val messages: List<ChatMessage>,
        @SerialName("response_format") val responseFormat: ResponseFormat? = null,
    )

    @Serializable
    private data class ChatResponse(val choices: List<Choice> = emptyList()) {
        @Serializable
        data class Choice(val message: ChatMessage? = null)
    }

    @Serializable
    private data class ErrorReply(val error: Detail) {
        @Serializable
        data class Detail(val message: String? = null)
    }

    companion object {
        const val DEFAULT_LLM_URL = "https://openrouter.ai"
        private const val TRANSLATION_MODEL = "openai/gpt-4o-mini"
        private val TRANSLATION_INSTRUCTIONS = """
            You translate the string resources of a mobile app. The user message is JSON:
            {"sourceLocale": code, "targetLocales": [codes], "strings": [{"key", "text", "description"}]}.
            Translate each text from sourceLocale into every target locale, keeping placeholders
            such as %s, %1${'$'}d and {name} unchanged; the description only gives context.
            Answer with only a JSON object: {"translations": {"<key>": {"<locale code>": "<text>"}}}.
        """.trimIndent()

        private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
        private val client: HttpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(15)).build()

        /** The LLM service's host: the setting, else the real service. */
        fun llmBaseUrl(): String =
            System.getProperty("zaltabex.llm.url")?.takeIf { it.isNotBlank() } ?: getEnvVar("ZALTABEX_LLM_URL") ?: DEFAULT_LLM_URL
    }
}
