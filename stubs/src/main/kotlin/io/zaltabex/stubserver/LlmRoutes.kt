// Stand-in server: the LLM service's chat completions API, for the string editor's AI translation.
// It is no language model: it answers a translation request with each text marked by its target
// locale ("[es] Hello"), computed from the request, so the app's parsing and saving run for real.
package io.zaltabex.stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * `POST /api/v1/chat/completions` with a Bearer token (401 without one). A request whose last
 * user message is `{"sourceLocale", "targetLocales": [...], "strings": [{"key", "text"}]}` gets a
 * completion whose message content is `{"translations": {key: {locale: "[locale] text"}}}`;
 * any other request gets 400.
 */
fun llmRoutes() = listOf(
    Route("/api/v1/chat/completions") { exchange ->
        val auth = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        if (exchange.requestMethod != "POST") {
            exchange.respond(405, llmError("POST only"))
        } else if (auth.removePrefix("Bearer").isBlank()) {
            exchange.respond(401, llmError("Missing bearer token"))
        } else {
            val request = runCatching { Json.parseToJsonElement(exchange.requestText()).jsonObject }.getOrNull()
            val reply = request?.let { translationReply(it) }
            if (reply == null) {
                exchange.respond(400, llmError("The stand-in answers string translation requests only"))
            } else {
                exchange.respond(200, completion(request["model"]?.jsonPrimitive?.contentOrNull ?: "stub", reply.toString()).toString())
            }
        }
    },
)

/** The translations for the request's last user message, or null when it is no translation request. */
private fun translationReply(request: JsonObject): JsonObject? = runCatching {
    val content = request["messages"]!!.jsonArray.map { it.jsonObject }
        .last { it["role"]?.jsonPrimitive?.contentOrNull == "user" }["content"]!!.jsonPrimitive.content
    val payload = Json.parseToJsonElement(content).jsonObject
    val targets = payload["targetLocales"]!!.jsonArray.map { it.jsonPrimitive.content }
    val strings = payload["strings"]!!.jsonArray.map { it.jsonObject }
    buildJsonObject {
        putJsonObject("translations") {
            strings.forEach { item ->
                val text = item["text"]!!.jsonPrimitive.content
                putJsonObject(item["key"]!!.jsonPrimitive.content) {
                    targets.forEach { locale -> put(locale, "[$locale] $text") }
                }
            }
        }
    }
}.getOrNull()

private fun completion(model: String, content: String) = buildJsonObject {
    put("id", "stub-${System.nanoTime()}")
    put("object", "chat.completion")
    put("created", System.currentTimeMillis() / 1000)
    put("model", model)
    putJsonArray("choices") {
        add(buildJsonObject {
            put("index", 0)
            putJsonObject("message") {
                put("role", "assistant")
                put("content", content)
            }
            put("finish_reason", "stop")
        })
    }
}

private fun llmError(message: String) = buildJsonObject { putJsonObject("error") { put("message", message) } }.toString()
