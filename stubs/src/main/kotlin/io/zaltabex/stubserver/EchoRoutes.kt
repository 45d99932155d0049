// Stand-in server: a small JSON endpoint for trying HTTP calls (the API editor's test call).
package io.zaltabex.stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.URLDecoder

/**
 * Any method on `/echo...` answers the request as JSON: `method`, `path`, `query` (name to value),
 * `headers` (lower-case name to value) and `body` (parsed when it is JSON, else its text; null when empty).
 */
fun echoRoutes() = listOf(
    Route("/echo") { exchange ->
        val text = exchange.requestText()
        val body: JsonElement = when {
            text.isEmpty() -> JsonPrimitive(null as String?)
            else -> runCatching { Json.parseToJsonElement(text) }.getOrElse { JsonPrimitive(text) }
        }
        val answer = buildJsonObject {
            put("method", exchange.requestMethod)
            put("path", exchange.requestURI.path)
            put("query", buildJsonObject {
                exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.forEach {
                    val (name, value) = (it.split("=", limit = 2) + "").map { part -> URLDecoder.decode(part, Charsets.UTF_8) }
                    put(name, value)
                }
            })
            put("headers", buildJsonObject {
                exchange.requestHeaders.forEach { (name, values) -> put(name.lowercase(), values.joinToString(",")) }
            })
            put("body", body)
        }
        exchange.respond(200, answer.toString())
    },
)
