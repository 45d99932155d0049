// Stand-in server: Cloud Storage's JSON API, in the request form GoogleCloudStorageWrapper sends,
// with the objects kept in memory for the life of this server.
package io.zaltabex.stubserver

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

private class StoredObject(val bytes: ByteArray, val contentType: String, val generation: Long)

/**
 * Object storage by bucket and object name:
 * - `POST /upload/storage/v1/b/<bucket>/o?uploadType=media&name=<object>`: stores the body, answers the object's metadata;
 * - `GET /storage/v1/b/<bucket>/o?prefix=<p>`: lists the objects (`items`) whose names start with `p`;
 * - `GET /storage/v1/b/<bucket>/o/<object>`: the metadata, or with `alt=media` the bytes;
 * - `DELETE /storage/v1/b/<bucket>/o/<object>`: 204, or 404 when there is no such object.
 * Object names travel URL-encoded (`/` as `%2F`).
 */
fun storageRoutes(): List<Route> {
    val buckets = ConcurrentHashMap<String, ConcurrentHashMap<String, StoredObject>>()
    val generations = AtomicLong(1)

    fun metadata(bucket: String, name: String, stored: StoredObject): JsonObject = buildJsonObject {
        put("kind", "storage#object")
        put("bucket", bucket)
        put("name", name)
        put("size", stored.bytes.size.toString())
        put("contentType", stored.contentType)
        put("generation", stored.generation.toString())
    }

    return listOf(
        Route("/upload/storage/v1/b/") { exchange ->
            // segments: upload, storage, v1, b, <bucket>, o
            val segments = exchange.pathSegments()
            val name = exchange.query()["name"]
            if (exchange.requestMethod != "POST" || segments.size != 6 || segments[5] != "o" || name.isNullOrEmpty()) {
                return@Route exchange.respond(400, error(400, "Expected POST .../b/<bucket>/o?uploadType=media&name=<object>"))
            }
            val stored = StoredObject(
                bytes = exchange.requestBody.readBytes(),
                contentType = exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream",
                generation = generations.getAndIncrement(),
            )
            buckets.getOrPut(segments[4]) { ConcurrentHashMap() }[name] = stored
            exchange.respond(200, metadata(segments[4], name, stored).toString())
        },
        Route("/storage/v1/b/") { exchange ->
            // segments: storage, v1, b, <bucket>, o[, <object>]
            val segments = exchange.pathSegments()
            if (segments.size !in 5..6 || segments[4] != "o") return@Route exchange.respond(404, error(404, "Not Found"))
            val bucket = segments[3]
            val objects = buckets[bucket].orEmpty()
            val name = segments.getOrNull(5)
            when {
                name == null && exchange.requestMethod == "GET" -> {
                    val prefix = exchange.query()["prefix"].orEmpty()
                    val items = buildJsonArray {
                        objects.entries.filter { it.key.startsWith(prefix) }.sortedBy { it.key }
                            .forEach { add(metadata(bucket, it.key, it.value)) }
                    }
                    exchange.respond(200, buildJsonObject { put("kind", "storage#objects"); put("items", items) }.toString())
                }
                name == null -> exchange.respond(405, error(405, "Method Not Allowed"))
                exchange.requestMethod == "DELETE" -> {
                    if (buckets[bucket]?.remove(name) != null) exchange.respond(204, "")
                    else exchange.respond(404, error(404, "No such object: $bucket/$name"))
                }
                exchange.requestMethod == "GET" -> {
                    val stored = objects[name] ?: return@Route exchange.respond(404, error(404, "No such object: $bucket/$name"))
                    if (exchange.query()["alt"] == "media") {
                        exchange.responseHeaders.add("Content-Type", stored.contentType)
                        exchange.sendResponseHeaders(200, if (stored.bytes.isEmpty()) -1 else stored.bytes.size.toLong())
                        exchange.responseBody.write(stored.bytes)
                    } else {
                        exchange.respond(200, metadata(bucket, name, stored).toString())
                    }
                }
                else -> exchange.respond(405, error(405, "Method Not Allowed"))
            }
        },
    )
}

private fun error(code: Int, message: String) =
    buildJsonObject { put("error", buildJsonObject { put("code", JsonPrimitive(code)); put("message", message) }) }.toString()

/** The path's segments, each URL-decoded, so an object name's encoded `/` stays inside its segment. */
private fun HttpExchange.pathSegments(): List<String> =
    requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, Charsets.UTF_8) }

private fun HttpExchange.query(): Map<String, String> =
    requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }
