// Stand-in server: Google OAuth token endpoint and user info, Cloud Resource Manager (projects and
// their operations) and Firebase Management (add Firebase, Android/iOS/web apps and their
// configs), for the Firebase settings. Everything is kept in memory per signed-in account; the
// calls answer from that state, and long-running operations finish on their second poll.
package io.zaltabex.stubserver

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * Under `/google/<service>/...`, the path the program uses once the setting
 * `zaltabex.google.apis.url` is `http://127.0.0.1:<port>/google`:
 * - `POST oauth2/token` (form): `grant_type=authorization_code` with `code=standin:<email>` signs that
 *   account in (access and refresh token); `grant_type=refresh_token` gives a new access token.
 * - `GET openidconnect/v1/userinfo`: the token's account (`email`, `name`).
 * - `cloudresourcemanager/v3`: `GET projects:search`, `POST projects` (409 when the id is taken),
 *   `GET operations/{id}`.
 * - `firebase/v1beta1`: `GET projects`, `GET projects/{id}`, `POST projects/{id}:addFirebase`
 *   (404 no such project, 409 already added), `GET operations/...`, and for `androidApps`, `iosApps`,
 *   `webApps`: list, create, `GET {appId}/config`.
 * Every call but the token endpoint needs `Authorization: Bearer <access token>` (401 otherwise).
 */
fun googleRoutes() = listOf(
    Route("/google/") { exchange -> GoogleStandIn.handle(exchange) },
)

/** The account whose access token the request carries, or null; for other Google stand-in routes too. */
fun googleAccountOf(exchange: HttpExchange): String? =
    exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        ?.let { GoogleStandIn.accessTokens[it] }

private object GoogleStandIn {
    val accessTokens = java.util.concurrent.ConcurrentHashMap<String, String>()
    private val refreshTokens = java.util.concurrent.ConcurrentHashMap<String, String>()
    private val projects = LinkedHashMap<String, GcpProject>()
    private val operations = HashMap<String, Operation>()
    private val numbers = AtomicLong(100_000_000_000L)

    private class GcpProject(val projectId: String, val displayName: String, val parent: String?, val owner: String) {
        val number = numbers.incrementAndGet().toString()
        var firebase = false
        val apps = mutableListOf<App>()
    }

    private class App(val platform: String, val appId: String, val displayName: String, val key: String?)

    private class Operation(val name: String, val response: JsonObject) {
        var polls = 0
    }

    @Synchronized
    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.removePrefix("/google/").let { URLDecoder.decode(it, Charsets.UTF_8) }
        val method = exchange.requestMethod
        if (path == "oauth2/token" && method == "POST") return token(exchange)
        val account = googleAccountOf(exchange) ?: return exchange.respond(401, error(401, "Request had invalid authentication credentials."))
        when {
            // The answer holds only email and a name taken from the part before '@'. Google's
            // userinfo also holds the account's sub and takes the name from the profile.
            path == "openidconnect/v1/userinfo" ->
                exchange.respond(200, buildJsonObject { put("email", account); put("name", account.substringBefore('@')) }.toString())
            path.startsWith("cloudresourcemanager/v3/") -> resourceManager(exchange, method, path.removePrefix("cloudresourcemanager/v3/"), account)
            path.startsWith("firebase/v1beta1/") -> firebase(exchange, method, path.removePrefix("firebase/v1beta1/"), account)
            else -> exchange.respond(404, error(404, "No such method: $path"))
        }
    }

    private fun token(exchange: HttpExchange) {
        val form = exchange.requestText().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }
        // Only grant_type, code and refresh_token are read; client_id, client_secret, redirect_uri
        // and any PKCE verifier are ignored, and the same code can be used any number of times.
        // Google's token endpoint checks the client and accepts each authorization code only once.
        val account = when (form["grant_type"]) {
            "authorization_code" -> form["code"]?.takeIf { it.startsWith("standin:") && '@' in it }?.removePrefix("standin:")
            "refresh_token" -> form["refresh_token"]?.let { refreshTokens[it] }
            else -> null
        } ?: return exchange.respond(400, """{"error":"invalid_grant","error_description":"Unknown code or refresh token"}""")
        val access = "sa-" + UUID.randomUUID()
        // Access tokens are never removed, so they keep working after the reported expires_in. At
        // Google, an access token stops working once it expires.
        accessTokens[access] = account
        val body = buildJsonObject {
            put("access_token", access)
            put("token_type", "Bearer")
            put("expires_in", 3599)
            // The scope is fixed, and the request's scope parameter is never read. Google answers
            // with the scopes that were actually granted.
            put("scope", "https://www.googleapis.com/auth/cloud-platform https://www.googleapis.com/auth/firebase")
            if (form["grant_type"] == "authorization_code") {
                val refresh = "sr-" + UUID.randomUUID()
                refreshTokens[refresh] = account
                put("refresh_token", refresh)
            }
        }
        exchange.respond(200, body.toString())
    }

    private fun resourceManager(exchange: HttpExchange, method: String, path: String, account: String) {
        when {
            path == "projects:search" && method == "GET" -> exchange.respond(200, buildJsonObject {
                putJsonArray("projects") { projects.values.filter { it.owner == account }.forEach { add(gcpJson(it)) } }
            }.toString())
            path == "projects" && method == "POST" -> {
                val body = runCatching { Json.parseToJsonElement(exchange.requestText()).jsonObject }.getOrNull()
                val id = body?.get("projectId")?.jsonPrimitive?.contentOrNull
                if (id == null || !Regex("^[a-z][a-z0-9-]{4,28}[a-z0-9]$").matches(id)) {
                    return exchange.respond(400, error(400, "Invalid project id: $id"))
                }
                if (id in projects) return exchange.respond(409, error(409, "Requested entity already exists"))
                val displayName = body["displayName"]?.jsonPrimitive?.contentOrNull ?: id
                val project = GcpProject(id, displayName, body["parent"]?.jsonPrimitive?.contentOrNull, account)
                projects[id] = project
                exchange.respond(200, startOperation("operations/cp.${numbers.incrementAndGet()}", gcpJson(project)))
            }
            path.startsWith("operations/") && method == "GET" -> poll(exchange, path)
            else -> exchange.respond(404, error(404, "No such method: $path"))
        }
    }

    private fun firebase(exchange: HttpExchange, method: String, path: String, account: String) {
        if (path.startsWith("operations/") && method == "GET") return poll(exchange, path)
        if (path == "projects" && method == "GET") {
            return exchange.respond(200, buildJsonObject {
                putJsonArray("results") { projects.values.filter { it.owner == account && it.firebase }.forEach { add(firebaseJson(it)) } }
            }.toString())
        }
        val parts = path.removePrefix("projects/").split('/')
        val projectId = parts[0].substringBefore(':')
        val project = projects[projectId]?.takeIf { it.owner == account }
            ?: return exchange.respond(404, error(404, "Project $projectId not found"))
        when {
            parts.size == 1 && parts[0].endsWith(":addFirebase") && method == "POST" -> {
                if (project.firebase) return exchange.respond(409, error(409, "Firebase already exists for $projectId"))
                project.firebase = true
                exchange.respond(200, startOperation("operations/workflows/${UUID.randomUUID()}", firebaseJson(project)))
            }
            !project.firebase -> exchange.respond(404, error(404, "Firebase is not added to $projectId"))
            parts.size == 1 && method == "GET" -> exchange.respond(200, firebaseJson(project).toString())
            parts.size >= 2 && parts[1] in APP_KINDS -> apps(exchange, method, project, parts[1], parts.drop(2))
            else -> exchange.respond(404, error(404, "No such method: $path"))
        }
    }

    private fun apps(exchange: HttpExchange, method: String, project: GcpProject, kind: String, rest: List<String>) {
        val platform = APP_KINDS.getValue(kind)
        when {
            rest.isEmpty() && method == "GET" -> exchange.respond(200, buildJsonObject {
                val apps = project.apps.filter { it.platform == platform }
                if (apps.isNotEmpty()) putJsonArray("apps") { apps.forEach { add(appJson(project, it)) } }
            }.toString())
            rest.isEmpty() && method == "POST" -> {
                val body = runCatching { Json.parseToJsonElement(exchange.requestText()).jsonObject }.getOrNull()
                fun field(name: String) = body?.get(name)?.jsonPrimitive?.contentOrNull
                val key = when (platform) {
                    "ANDROID" -> field("packageName")
                    "IOS" -> field("bundleId")
                    else -> null
                }
                if (platform != "WEB" && key.isNullOrBlank()) return exchange.respond(400, error(400, "Missing package name / bundle id"))
                if (key != null && project.apps.any { it.platform == platform && it.key == key }) {
                    return exchange.respond(409, error(409, "An app with $key already exists"))
                }
                val platformCode = mapOf("ANDROID" to "android", "IOS" to "ios", "WEB" to "web").getValue(platform)
                val app = App(platform, "1:${project.number}:$platformCode:${UUID.randomUUID().toString().take(12)}", field("displayName") ?: "", key)
                project.apps += app
                exchange.respond(200, startOperation("operations/workflows/${UUID.randomUUID()}", appJson(project, app)))
            }
            rest.size == 2 && rest[1] == "config" && method == "GET" -> {
                val app = project.apps.firstOrNull { it.platform == platform && it.appId == rest[0] }
                    ?: return exchange.respond(404, error(404, "App ${rest[0]} not found"))
                exchange.respond(200, configJson(project, app))
            }
            else -> exchange.respond(404, error(404, "No such method"))
        }
    }

    private fun startOperation(name: String, response: JsonObject): String {
        operations[name] = Operation(name, response)
        return buildJsonObject { put("name", name); put("done", false) }.toString()
    }

    private fun poll(exchange: HttpExchange, name: String) {
        val op = operations[name] ?: return exchange.respond(404, error(404, "Operation $name not found"))
        // Each poll advances the operation here. A Google operation finishes when its work is
        // done, however often it is polled.
        op.polls++
        exchange.respond(200, buildJsonObject {
            put("name", op.name)
            put("done", op.polls >= 2)
            if (op.polls >= 2) put("response", op.response)
        }.toString())
    }

    private fun gcpJson(p: GcpProject) = buildJsonObject {
        put("name", "projects/${p.number}")
        put("projectId", p.projectId)
        put("displayName", p.displayName)
        put("state", "ACTIVE")
        p.parent?.let { put("parent", it) }
    }

    private fun firebaseJson(p: GcpProject) = buildJsonObject {
        put("name", "projects/${p.projectId}")
        put("projectId", p.projectId)
        put("projectNumber", p.number)
        put("displayName", p.displayName)
        put("state", "ACTIVE")
        putJsonObject("resources") {
            put("hostingSite", p.projectId)
            put("storageBucket", "${p.projectId}.appspot.com")
        }
    }

    private fun appJson(p: GcpProject, app: App) = buildJsonObject {
        val kind = APP_KINDS.entries.first { it.value == app.platform }.key
        put("name", "projects/${p.projectId}/$kind/${app.appId}")
        put("appId", app.appId)
        put("displayName", app.displayName)
        put("projectId", p.projectId)
        when (app.platform) {
            "ANDROID" -> put("packageName", app.key)
            "IOS" -> put("bundleId", app.key)
        }
    }

    private fun configJson(p: GcpProject, app: App): String {
        val apiKey = "AIza-standin-" + p.number
        return when (app.platform) {
            "ANDROID" -> fileConfig("google-services.json", buildJsonObject {
                putJsonObject("project_info") { put("project_number", p.number); put("project_id", p.projectId); put("storage_bucket", "${p.projectId}.appspot.com") }
                putJsonArray("client") {
                    add(buildJsonObject {
                        putJsonObject("client_info") {
                            put("mobilesdk_app_id", app.appId)
                            putJsonObject("android_client_info") { put("package_name", app.key) }
                        }
                        putJsonArray("api_key") { add(buildJsonObject { put("current_key", apiKey) }) }
                    })
                }
            }.toString())
            "IOS" -> fileConfig(
                "GoogleService-Info.plist",
                """<?xml version="1.0" encoding="UTF-8"?>
                |<plist version="1.0"><dict>
                |<key>API_KEY</key><string>$apiKey</string>
                |<key>BUNDLE_ID</key><string>${app.key}</string>
                |<key>GOOGLE_APP_ID</key><string>${app.appId}</string>
                |<key>GCM_SENDER_ID</key><string>${p.number}</string>
                |<key>PROJECT_ID</key><string>${p.projectId}</string>
                |<key>STORAGE_BUCKET</key><string>${p.projectId}.appspot.com</string>
                |</dict></plist>
                |""".trimMargin(),
            )
            else -> buildJsonObject {
                put("projectId", p.projectId)
                put("appId", app.appId)
                put("apiKey", apiKey)
                put("authDomain", "${p.projectId}.firebaseapp.com")
                put("storageBucket", "${p.projectId}.appspot.com")
                put("messagingSenderId", p.number)
            }.toString()
        }
    }

    private fun fileConfig(name: String, contents: String) = buildJsonObject {
        put("configFilename", name)
        put("configFileContents", Base64.getEncoder().encodeToString(contents.toByteArray()))
    }.toString()

    /**
     * Errors carry only code and message. Google API errors also carry a status, such as
     * NOT_FOUND.
     */
    private fun error(code: Int, message: String) = buildJsonObject {
        putJsonObject("error") { put("code", code); put("message", message) }
    }.toString()

    private val APP_KINDS = mapOf("androidApps" to "ANDROID", "iosApps" to "IOS", "webApps" to "WEB")
}
