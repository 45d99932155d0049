// Stand-in server: the Firestore REST calls of the Firestore editor, on top-level collections, with
// the documents kept in memory per Firebase project for the life of this server.
package io.zaltabex.stubserver

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.net.URLDecoder
import java.time.Instant
import java.util.TreeMap
import java.util.UUID

/**
 * Under `/google/firestore/v1/projects/{project}/databases/{database}/documents` (the path the
 * program uses once the setting `zaltabex.google.apis.url` is `http://127.0.0.1:<port>/google`):
 * - `POST :listCollectionIds`: the collections that hold a document (`collectionIds`);
 * - `GET {collection}?pageSize=n`: its first n documents by id (`documents`; `{}` when none);
 * - `POST {collection}?documentId=id`: creates a document (409 when the id is taken);
 * - `GET`, `PATCH` (create or replace the fields) and `DELETE {collection}/{document}`.
 * A body must be a JSON object whose `fields` hold one typed value each (`stringValue`,
 * `integerValue`, ...); 400 otherwise. Every call needs a bearer token of the Google stand-in (401).
 */
fun firestoreRoutes() = listOf(
    Route("/google/firestore/") { exchange -> FirestoreStandIn.handle(exchange) },
)

private object FirestoreStandIn {
    private class Document(var fields: JsonObject, val createTime: String) {
        var updateTime: String = createTime
    }

    /** Documents by database path (`projects/p/databases/d`), collection and document id. */
    private val databases = HashMap<String, TreeMap<String, TreeMap<String, Document>>>()

    private val valueKinds = setOf(
        "nullValue", "booleanValue", "integerValue", "doubleValue", "timestampValue", "stringValue",
        "bytesValue", "referenceValue", "geoPointValue", "arrayValue", "mapValue",
    )

    @Synchronized
    fun handle(exchange: HttpExchange) {
        googleAccountOf(exchange) ?: return exchange.respond(401, error(401, "UNAUTHENTICATED", "Request had invalid authentication credentials."))
        val path = URLDecoder.decode(exchange.requestURI.rawPath.removePrefix("/google/firestore/v1/"), Charsets.UTF_8)
        val match = Regex("""^(projects/[^/]+/databases/[^/]+)/documents(.*)$""").find(path)
            ?: return exchange.respond(404, error(404, "NOT_FOUND", "No such method: $path"))
        val database = match.groupValues[1]
        val rest = match.groupValues[2]
        val collections = databases.getOrPut(database) { TreeMap() }
        val method = exchange.requestMethod
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
        val segments = rest.removePrefix("/").split('/').filter { it.isNotEmpty() }
        when {
            rest == ":listCollectionIds" && method == "POST" -> exchange.respond(200, buildJsonObject {
                putJsonArray("collectionIds") { collections.filterValues { it.isNotEmpty() }.keys.forEach { add(it) } }
            }.toString())
            segments.size == 1 && method == "GET" -> {
                // This stub returns only the first pageSize documents and never gives a
                // nextPageToken. Firestore adds a nextPageToken when more documents remain, so
                // later pages cannot be fetched here.
                val pageSize = query["pageSize"]?.toIntOrNull()?.takeIf { it > 0 } ?: Int.MAX_VALUE
                val docs = collections[segments[0]].orEmpty().entries.take(pageSize)
                exchange.respond(200, buildJsonObject {
                    if (docs.isNotEmpty()) putJsonArray("documents") { docs.forEach { (id, doc) -> add(docJson(database, segments[0], id, doc)) } }
                }.toString())
            }
            segments.size == 1 && method == "POST" -> {
                val fields = fieldsOf(exchange) ?: return exchange.respond(400, error(400, "INVALID_ARGUMENT", "Invalid JSON payload or field value."))
                val id = query["documentId"] ?: UUID.randomUUID().toString().replace("-", "").take(20)
                val docs = collections.getOrPut(segments[0]) { TreeMap() }
                if (id in docs) return exchange.respond(409, error(409, "ALREADY_EXISTS", "Document already exists: $database/documents/${segments[0]}/$id"))
                val doc = Document(fields, now())
                docs[id] = doc
                exchange.respond(200, docJson(database, segments[0], id, doc).toString())
            }
            // In this stub, deeper paths get 400. Firestore serves documents of subcollections at
            // any depth.
            segments.size == 2 -> document(exchange, method, database, collections, segments[0], segments[1])
            else -> exchange.respond(400, error(400, "INVALID_ARGUMENT", "Only top-level collections are kept here: $path"))
        }
    }

    private fun document(
        exchange: HttpExchange,
        method: String,
        database: String,
        collections: TreeMap<String, TreeMap<String, Document>>,
        collection: String,
        id: String,
    ) {
        val name = "$database/documents/$collection/$id"
        when (method) {
            "GET" -> {
                val doc = collections[collection]?.get(id) ?: return exchange.respond(404, error(404, "NOT_FOUND", "Document \"$name\" not found."))
                exchange.respond(200, docJson(database, collection, id, doc).toString())
            }
            "PATCH" -> {
                val fields = fieldsOf(exchange) ?: return exchange.respond(400, error(400, "INVALID_ARGUMENT", "Invalid JSON payload or field value."))
                val docs = collections.getOrPut(collection) { TreeMap() }
                // This stub ignores any updateMask or currentDocument query parameter and always
                // replaces every field. Firestore with updateMask.fieldPaths changes only the
                // named fields.
                val doc = docs[id]?.also { it.fields = fields; it.updateTime = now() } ?: Document(fields, now()).also { docs[id] = it }
                exchange.respond(200, docJson(database, collection, id, doc).toString())
            }
            "DELETE" -> {
                collections[collection]?.let { docs ->
                    docs.remove(id)
                    if (docs.isEmpty()) collections.remove(collection)
                }
                exchange.respond(200, "{}")
            }
            else -> exchange.respond(405, error(405, "METHOD_NOT_ALLOWED", "Method $method not allowed on $name"))
        }
    }

    /** The `fields` of the request body, or null when the body or one of its values is not valid. */
    private fun fieldsOf(exchange: HttpExchange): JsonObject? {
        val body = runCatching { Json.parseToJsonElement(exchange.requestText().ifBlank { "{}" }).jsonObject }.getOrNull() ?: return null
        val fields = runCatching { body["fields"]?.jsonObject ?: JsonObject(emptyMap()) }.getOrNull() ?: return null
        return fields.takeIf { it.values.all(::isValue) }
    }

    private fun isValue(value: JsonElement): Boolean {
        val obj = value as? JsonObject ?: return false
        val kind = obj.keys.singleOrNull()?.takeIf { it in valueKinds } ?: return false
        val inner = obj.getValue(kind)
        return when (kind) {
            "arrayValue" -> inner is JsonObject && (inner["values"]?.let { it is JsonArray && it.all(::isValue) } ?: true)
            "mapValue" -> inner is JsonObject && (inner["fields"]?.let { it is JsonObject && it.values.all(::isValue) } ?: true)
            else -> true
        }
    }

    private fun docJson(database: String, collection: String, id: String, doc: Document) = buildJsonObject {
        put("name", "$database/documents/$collection/$id")
        if (doc.fields.isNotEmpty()) put("fields", doc.fields)
        put("createTime", doc.createTime)
        put("updateTime", doc.updateTime)
    }

    private fun now(): String = Instant.now().toString()

    private fun error(code: Int, status: String, message: String) = buildJsonObject {
        putJsonObject("error") { put("code", code); put("message", message); put("status", status) }
    }.toString()
}
