/*
 * Reads and writes Firestore collection metadata through the Firestore REST API for one project.
 * configure stores the project id, and baseUrl builds every document URL from it. A per-collection
 * "_schema" document is written or deleted through the remote data source, using a body built from
 * placeholder values for each field type. Collection ids are listed, and field types are guessed
 * from a sample document, through direct HTTP calls. Those guessed types are the same names the
 * schema body understands. configure must succeed before other calls, or URLs carry an empty
 * project id.
 */
package io.zaltabex.data.firestore.repository

import io.zaltabex.data.firestore.source.local.FirestoreLocalDataSource
import io.zaltabex.data.firestore.source.remote.FirestoreRemoteDataSource
import io.zaltabex.domain.firestore.interfaces.IFirestoreRepository
import io.zaltabex.domain.firestore.model.SchemaField
import io.zaltabex.network.googleApiUrl
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.content.TextContent
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class FirestoreRepositoryImpl(
    private val httpClient: HttpClient,
    private val localDataSource: FirestoreLocalDataSource,
    private val remoteDataSource: FirestoreRemoteDataSource
) : IFirestoreRepository {

    companion object {
        // https://firestore.googleapis.com/v1, or the server the Google APIs setting names.
        private val FIRESTORE_BASE: String get() = googleApiUrl("firestore") + "/v1"
        private const val DEFAULT_DB = "(default)"
    }

    /**
     * Empty until configure succeeds, so earlier calls build URLs containing
     * "projects//databases".
     */
    private var projectId: String = ""
    /**
     * Nothing in this class reassigns it, so every URL targets the "(default)" database.
     */
    private var databaseId: String = DEFAULT_DB

    /**
     * Recomputed on each access, so a new projectId applies on the next call, e.g. project "demo"
     * gives ".../projects/demo/databases/(default)/documents".
     */
    private val baseUrl: String get() = "$FIRESTORE_BASE/projects/$projectId/databases/$databaseId/documents"

    /**
     * On false the previous projectId is kept; the token is only checked for presence, not stored
     * or passed on here.
     */
    override suspend fun configure(projectId: String): Boolean {
        if (projectId.isBlank()) return false
        val token = localDataSource.getAccessToken()
        if (token.isNullOrBlank()) return false
        this.projectId = projectId
        return true
    }

    /**
     * Same URL and body as updateSchemaDocument, so creating and updating are one write of
     * "<collection>/_schema".
     */
    override suspend fun createCollectionWithSchema(collectionName: String, fields: List<SchemaField>): String {
        val url = "$baseUrl/$collectionName/_schema"
        val body = buildSchemaBody(fields)
        return remoteDataSource.updateSchema(url, body)
    }

    override suspend fun updateSchemaDocument(collectionName: String, fields: List<SchemaField>): String {
        val url = "$baseUrl/$collectionName/_schema"
        val body = buildSchemaBody(fields)
        return remoteDataSource.updateSchema(url, body)
    }

    override suspend fun listCollections(): List<String> {
        // Firestore REST API: POST /documents:listCollectionIds
        val resp = httpClient.post("$baseUrl:listCollectionIds") {
            // An empty JSON object is sent because the parent comes from the URL path, so ids are
            // those directly under the documents root.
            setBody(TextContent("{}", ContentType.Application.Json))
        }
        val text = resp.bodyAsText()
        // A malformed body, or one without collectionIds such as an error response, yields an
        // empty list, so failures look like no collections.
        return try {
            val json = Json.parseToJsonElement(text)
            val ids = json.jsonObject["collectionIds"]?.jsonArray ?: return emptyList()
            ids.map { it.jsonPrimitive.content }
        } catch (e: Throwable) { emptyList() }
    }

    override suspend fun deleteSchemaDocument(collectionName: String) {
        remoteDataSource.deleteSchema("$baseUrl/$collectionName/_schema")
    }

    override suspend fun inferSchemaFromCollection(collectionName: String): List<SchemaField> {
        val resp = httpClient.get("$baseUrl/$collectionName") {
            // Five documents are fetched so that another can still be sampled when the "_schema"
            // document comes back among them.
            url { parameters.append("pageSize", "5") }
        }
        val text = resp.bodyAsText()
        return try {
            val root = Json.parseToJsonElement(text).jsonObject
            val docs = root["documents"]?.jsonArray ?: return emptyList()
            // Skip _schema document
            val firstRealDoc: JsonObject = docs.firstOrNull { el ->
                val name = el.jsonObject["name"]?.jsonPrimitive?.content ?: ""
                !name.endsWith("/_schema")
            }?.jsonObject ?: return emptyList()
            // Only the first qualifying document is read, so fields missing from it are not
            // reported, and a document without fields gives an empty list.
            val fields = firstRealDoc["fields"]?.jsonObject ?: return emptyList()
            fields.map { (fieldName, value) ->
                val obj = value.jsonObject
                SchemaField(fieldName, inferFieldType(obj))
            }
        } catch (e: Throwable) { emptyList() }
    }

    /**
     * Keys are tested in this order and the first match wins; any other value kind, such as
     * nullValue or geoPointValue, becomes "String".
     */
    private fun inferFieldType(v: JsonObject): String = when {
        v.containsKey("integerValue") -> "Int"
        v.containsKey("doubleValue") -> "Double"
        v.containsKey("booleanValue") -> "Boolean"
        v.containsKey("timestampValue") -> "Instant"
        v.containsKey("mapValue") -> "Map"
        // Only the first element decides the type, recursively: [{"integerValue":"1"}] gives
        // "List<Int>", an empty array gives "List<String>", and a nested array of ints gives
        // "List<List<Int>>".
        v.containsKey("arrayValue") -> {
            val vals = v["arrayValue"]?.jsonObject?.get("values")?.jsonArray
            val inner = vals?.firstOrNull()?.jsonObject?.let { inferFieldType(it) } ?: "String"
            "List<$inner>"
        }
        else -> "String"
    }

    private fun buildSchemaBody(fields: List<SchemaField>): String {
        // JsonPrimitive renders the name as a quoted, escaped JSON string, e.g. ("age","Int")
        // gives {"fields":{"age":{"integerValue":"0"}}}.
        val fieldEntries = fields.joinToString(",") { f ->
            "${JsonPrimitive(f.name)}:${firestoreValue(f.type)}"
        }
        return """{"fields":{$fieldEntries}}"""
    }

    /**
     * Each type maps to a placeholder value that inferFieldType reads back, e.g. "List<Int>" gives
     * one integerValue element, which reads back as "List<Int>". "Map" and "List<Map>" read back
     * as themselves; unknown types do not round-trip.
     */
    private fun firestoreValue(type: String): String = when (type) {
        "String" -> """{"stringValue":""}"""
        "Int" -> """{"integerValue":"0"}"""
        "Double" -> """{"doubleValue":0.0}"""
        "Boolean" -> """{"booleanValue":false}"""
        "Instant" -> """{"timestampValue":"1970-01-01T00:00:00Z"}"""
        "Map" -> """{"mapValue":{"fields":{}}}"""
        "List<Map>" -> """{"arrayValue":{"values":[{"mapValue":{"fields":{}}}]}}"""
        "List<String>" -> """{"arrayValue":{"values":[{"stringValue":""}]}}"""
        "List<Int>" -> """{"arrayValue":{"values":[{"integerValue":"0"}]}}"""
        "List<Double>" -> """{"arrayValue":{"values":[{"doubleValue":0.0}]}}"""
        "List<Boolean>" -> """{"arrayValue":{"values":[{"booleanValue":false}]}}"""
        "List<Instant>" -> """{"arrayValue":{"values":[{"timestampValue":"1970-01-01T00:00:00Z"}]}}"""
        else -> """{"stringValue":""}"""
    }
}
