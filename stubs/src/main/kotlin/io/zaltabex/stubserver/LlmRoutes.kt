// Stand-in server: the LLM service's chat completions API, for the string editor's AI translation
// and the editor's AI assistant. It is no language model: every answer is computed from the request
// (a translation marks each text with its locale, "[es] Hello"; a screen is the request's example
// screen holding the prompt's words as its text; a tool call is one of the request's tools with
// arguments made from the prompt's words), so the app's parsing, retries and tool runs are real.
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
 * `POST /api/v1/chat/completions` with a Bearer token (401 without one).
 * - A request with `tools` gets tool calls of those tools ([toolCalls]).
 * - A request whose last user message is `{"sourceLocale", "targetLocales": [...], "strings":
 *   [{"key", "text"}]}` gets a message content `{"translations": {key: {locale: "[locale] text"}}}`.
 * - A request whose system message ends with an example screen (after "An example screen in this
 *   format:") gets that screen as YAML, named and worded after the prompt ([screenYaml]).
 * Any other request gets 400.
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
            val model = request?.get("model")?.jsonPrimitive?.contentOrNull ?: "stub"
            val calls = request?.let { toolCalls(it) }
            val content = request?.let { translationReply(it)?.toString() ?: screenReply(it) }
            when {
                calls != null -> exchange.respond(200, completion(model, null, calls).toString())
                content != null -> exchange.respond(200, completion(model, content).toString())
                else -> exchange.respond(400, llmError("The stand-in answers translation, screen and tool requests only"))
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

private fun JsonObject.messages(role: String): List<String> =
    this["messages"]?.jsonArray.orEmpty().map { it.jsonObject }
        .filter { it["role"]?.jsonPrimitive?.contentOrNull == role }
        .mapNotNull { it["content"]?.jsonPrimitive?.contentOrNull }

/** The prompt: the last user message. */
private fun JsonObject.prompt(): String = messages("user").lastOrNull().orEmpty()

/** The words of [text]: letters, then letters or digits. */
private fun words(text: String): List<String> = Regex("[A-Za-z][A-Za-z0-9]*").findAll(text).map { it.value }.toList()

/** Words that only say what to do; names are made from the others. */
private val commandWords = setOf(
    "a", "an", "the", "and", "or", "of", "to", "in", "on", "for", "with", "that", "this", "it", "is",
    "add", "create", "make", "new", "please", "screen", "screens", "show", "shows", "says", "app",
    "prepare", "architecture", "these", "text", "string", "resource", "state", "data", "type", "api",
)

private fun contentWords(text: String) = words(text).filter { it.lowercase() !in commandWords }

private fun String.capitalized() = replaceFirstChar { it.uppercase() }

private fun yamlQuoted(text: String) = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

/**
 * The example screen of the request's system message as [name], its text replaced by [text]; null
 * when the request holds no example screen.
 */
private fun screenYaml(request: JsonObject, name: String, text: String): String? {
    val system = request.messages("system").lastOrNull() ?: return null
    val example = system.substringAfter(EXAMPLE_HEADER, "").takeIf { it.isNotBlank() } ?: return null
    return example
        .replace("\"Example text\"", yamlQuoted(text))
        .replace("\"Example\"", yamlQuoted(name))
}

private const val EXAMPLE_HEADER = "An example screen in this format:\n"

/**
 * A screen named after the prompt's first words (or "Screen name: X" in it) that shows all its words.
 * A follow-up starts with the screen to change as YAML, the request after its last `key: value`
 * line: the new screen keeps that screen's name (its top-level `name:`) and shows the request's words.
 */
private fun screenReply(request: JsonObject): String? {
    val previousName = Regex("^name: \"?([^\"\n]+)\"?$", RegexOption.MULTILINE).find(request.prompt())?.groupValues?.get(1)
    val prompt = if (previousName == null) request.prompt() else request.prompt().lines().last().replace(Regex("^\\S+: \\S+ ?"), "")
    val named = Regex("Screen name: (.+)").find(prompt)?.groupValues?.get(1)?.trim() ?: previousName
    val ask = prompt.lines().filterNot { it.startsWith("Screen name:") || it.startsWith("Screens of the app") }.joinToString(" ")
    val name = named ?: contentWords(ask).take(2).joinToString("") { it.capitalized() }.ifEmpty { "Screen" }
    return screenYaml(request, name, words(ask).joinToString(" "))
}

/**
 * Tool calls for a request with `tools`, only of tools it offers, with arguments from the prompt's
 * words. A request offering `create_screen_prompts` gets one screen prompt per content word (up
 * to three); one offering `finish_architecture` gets one edit and `finish_architecture` at once; any
 * other gets the offered tool whose name the prompt mentions, else the first one that can be made.
 */
private fun toolCalls(request: JsonObject): List<Pair<String, JsonObject>>? {
    val offered = request["tools"]?.jsonArray?.mapNotNull {
        it.jsonObject["function"]?.jsonObject?.get("name")?.jsonPrimitive?.contentOrNull
    } ?: return null
    val prompt = request.prompt()
    if ("create_screen_prompts" in offered) {
        val names = contentWords(prompt).map { it.capitalized() }.distinct().take(3).ifEmpty { listOf("Home") }
        return listOf("create_screen_prompts" to buildJsonObject {
            putJsonArray("screens") {
                names.forEach { name ->
                    add(buildJsonObject {
                        put("screen_name", name)
                        put("title", name)
                        put("prompt", "$name screen of: $prompt")
                    })
                }
            }
        })
    }
    val buildable = offered.filter { it != "finish_architecture" }.mapNotNull { tool -> toolArguments(request, tool, prompt)?.let { tool to it } }
    val promptWords = words(prompt).map { it.lowercase() }.toSet()
    val mentioned = buildable.maxByOrNull { (tool, _) ->
        tool.split("_").count { part -> part !in setOf("add", "app") && promptWords.any { it.startsWith(part) } }
    }?.takeIf { (tool, _) -> tool.split("_").any { part -> part !in setOf("add", "app") && promptWords.any { it.startsWith(part) } } }
    val chosen = listOfNotNull(mentioned ?: buildable.firstOrNull())
    return if ("finish_architecture" in offered) chosen + ("finish_architecture" to buildJsonObject { }) else chosen
}

/** The arguments of [tool] made from the prompt, or null for a tool the stand-in can't fill. */
private fun toolArguments(request: JsonObject, tool: String, prompt: String): JsonObject? {
    val content = contentWords(prompt)
    val name = content.lastOrNull()?.capitalized() ?: "Item"
    return when (tool) {
        "add_screen" -> screenYaml(request, content.take(2).joinToString("") { it.capitalized() }.ifEmpty { "Screen" }, words(prompt).joinToString(" "))
            ?.let { yaml -> buildJsonObject { put("screen_yaml", yaml) } }
        "add_string_resource" -> buildJsonObject {
            put("key", content.take(3).joinToString("_") { it.lowercase() }.ifEmpty { "text" })
            put("value", words(prompt).joinToString(" "))
        }
        "add_app_state" -> buildJsonObject {
            put("name", name.replaceFirstChar { it.lowercase() })
            put("type", "string")
        }
        "add_data_type" -> buildJsonObject {
            put("name", name)
            putJsonArray("fields") {
                add(buildJsonObject {
                    put("name", "name")
                    put("type", "string")
                })
            }
        }
        "add_api_definition" -> buildJsonObject {
            put("name", name.replaceFirstChar { it.lowercase() })
            put("method", "GET")
            put("url", "https://api.example.com/${name.lowercase()}")
        }
        "list_api_definitions" -> buildJsonObject { }
        else -> null
    }
}

private fun completion(model: String, content: String?, toolCalls: List<Pair<String, JsonObject>> = emptyList()) = buildJsonObject {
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
                if (toolCalls.isNotEmpty()) {
                    putJsonArray("tool_calls") {
                        toolCalls.forEachIndexed { i, (name, arguments) ->
                            add(buildJsonObject {
                                put("id", "call_$i")
                                put("type", "function")
                                putJsonObject("function") {
                                    put("name", name)
                                    put("arguments", arguments.toString())
                                }
                            })
                        }
                    }
                }
            }
            put("finish_reason", if (toolCalls.isEmpty()) "stop" else "tool_calls")
        })
    }
}

private fun llmError(message: String) = buildJsonObject { putJsonObject("error") { put("message", message) } }.toString()
