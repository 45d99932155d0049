// Stand-in server: GitHub and GitLab sign-in (OAuth device flow) and the REST calls of the git
// manager (signed-in user, repository list). Codes and tokens are kept in memory; the
// repositories are bare git repositories this stand-in creates on this machine, so a push to
// their clone URL really lands.
package io.zaltabex.stubserver

import com.sun.net.httpserver.HttpExchange
import io.zaltabex.platform.appDataDir
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.eclipse.jgit.api.Git
import java.io.File
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Under `/github/` (settings `zaltabex.github.url` = `http://127.0.0.1:<port>/github` and
 * `zaltabex.github.api.url` = `http://127.0.0.1:<port>/github/api`):
 * - `POST login/device/code`: a device code and user code; `verification_uri` is this server's
 *   `login/device` page, where the user code is confirmed (`POST login/device`, form `user_code`).
 * - `POST login/oauth/access_token`: `authorization_pending` until the code is confirmed, then the
 *   access token (once).
 * - `GET api/user`, `GET api/user/repos`: the token's account and its repositories.
 *
 * Under `/gitlab/` (setting `zaltabex.gitlab.url` = `http://127.0.0.1:<port>/gitlab`): the same
 * with `POST oauth/authorize_device`, the page `oauth/device`, `POST oauth/token` (400
 * `authorization_pending` while waiting), `GET api/v4/user` and `GET api/v4/projects`.
 *
 * The account is `stub.git.user` (default: the OS user). Each account has the repositories
 * `zaltabex-app` and `playground`, bare repositories under `stub.git.dir` (default:
 * `<data folder>/stub-remotes/<host>/<account>/`), listed with `file://` clone URLs. The poll
 * interval is `stub.git.interval` seconds (default 1). API calls without a valid token get 401.
 */
fun gitRoutes() = listOf(
    Route("/github/") { exchange -> GitStandIn.handle(exchange, GitStandIn.GITHUB) },
    Route("/gitlab/") { exchange -> GitStandIn.handle(exchange, GitStandIn.GITLAB) },
)

private object GitStandIn {
    const val GITHUB = "github"
    const val GITLAB = "gitlab"

    private class Grant(val host: String, val userCode: String) {
        @Volatile var login: String? = null
    }

    private class Account(val host: String, val login: String)

    private val grants = ConcurrentHashMap<String, Grant>()
    private val tokens = ConcurrentHashMap<String, Account>()

    fun handle(exchange: HttpExchange, host: String) {
        val path = exchange.requestURI.path.removePrefix("/$host/").trimEnd('/')
        val method = exchange.requestMethod
        val base = "http://127.0.0.1:${exchange.localAddress.port}/$host"
        when {
            host == GITHUB && method == "POST" && path == "login/device/code" -> startDeviceFlow(exchange, host, "$base/login/device")
            host == GITLAB && method == "POST" && path == "oauth/authorize_device" -> startDeviceFlow(exchange, host, "$base/oauth/device")
            host == GITHUB && path == "login/device" || host == GITLAB && path == "oauth/device" ->
                if (method == "POST") confirm(exchange, host) else confirmPage(exchange)
            host == GITHUB && method == "POST" && path == "login/oauth/access_token" ->
                pollToken(exchange, params(exchange.requestURI.rawQuery), pendingStatus = 200)
            host == GITLAB && method == "POST" && path == "oauth/token" ->
                pollToken(exchange, params(exchange.requestText()), pendingStatus = 400)
            method == "GET" && (host == GITHUB && path == "api/user" || host == GITLAB && path == "api/v4/user") ->
                withAccount(exchange, host) { account -> exchange.respond(200, user(account).toString()) }
            method == "GET" && (host == GITHUB && path == "api/user/repos" || host == GITLAB && path == "api/v4/projects") ->
                withAccount(exchange, host) { account -> exchange.respond(200, repositories(account).toString()) }
            else -> exchange.respond(404, """{"message":"Not Found"}""")
        }
    }

    private fun startDeviceFlow(exchange: HttpExchange, host: String, verificationUri: String) {
        // GitLab sends the fields as a form, GitHub in the query; neither is checked here.
        exchange.requestText()
        val deviceCode = UUID.randomUUID().toString()
        val letters = "BCDFGHJKLMNPQRSTVWXZ"
        val userCode = (1..8).map { letters.random() }.joinToString("").chunked(4).joinToString("-")
        grants[deviceCode] = Grant(host, userCode)
        val interval = System.getProperty("stub.git.interval")?.toIntOrNull() ?: 1
        exchange.respond(200, buildJsonObject {
            put("device_code", deviceCode)
            put("user_code", userCode)
            put("verification_uri", verificationUri)
            put("verification_uri_complete", "$verificationUri?user_code=$userCode")
            put("expires_in", 900)
            put("interval", interval)
        }.toString())
    }

    private fun confirmPage(exchange: HttpExchange) {
        val code = params(exchange.requestURI.rawQuery)["user_code"].orEmpty()
        exchange.respond(200, """
            <html><body style="font-family:sans-serif">
            <h2>Autorizar dispositivo (servidor de prueba)</h2>
            <form method="post">
            <p>Código: <input name="user_code" value="${code.filter { it.isLetterOrDigit() || it == '-' }}"></p>
            <p><button type="submit">Autorizar</button></p>
            </form></body></html>
        """.trimIndent(), "text/html; charset=utf-8")
    }

    private fun confirm(exchange: HttpExchange, host: String) {
        val code = params(exchange.requestText())["user_code"].orEmpty().trim().uppercase()
        val grant = grants.values.firstOrNull { it.host == host && it.userCode == code }
        if (grant == null) {
            exchange.respond(404, "<html><body><h2>Código no válido</h2></body></html>", "text/html; charset=utf-8")
            return
        }
        grant.login = System.getProperty("stub.git.user")?.takeIf { it.isNotBlank() } ?: System.getProperty("user.name")
        exchange.respond(200, "<html><body><h2>Dispositivo autorizado</h2><p>Ya puedes volver a ZaltaBex.</p></body></html>", "text/html; charset=utf-8")
    }

    private fun pollToken(exchange: HttpExchange, params: Map<String, String>, pendingStatus: Int) {
        val deviceCode = params["device_code"].orEmpty()
        val grant = grants[deviceCode]
        val login = grant?.login
        when {
            grant == null -> exchange.respond(pendingStatus, """{"error":"expired_token"}""")
            login == null -> exchange.respond(pendingStatus, """{"error":"authorization_pending"}""")
            else -> {
                grants.remove(deviceCode)
                val token = "stand-in-${grant.host}-${UUID.randomUUID()}"
                tokens[token] = Account(grant.host, login)
                exchange.respond(200, buildJsonObject {
                    put("access_token", token)
                    put("token_type", "bearer")
                    put("scope", if (grant.host == GITHUB) "repo,user:email" else "api")
                }.toString())
            }
        }
    }

    private fun withAccount(exchange: HttpExchange, host: String, answer: (Account) -> Unit) {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val account = token?.let { tokens[it] }?.takeIf { it.host == host }
        if (account == null) exchange.respond(401, """{"message":"Bad credentials"}""") else answer(account)
    }

    private fun user(account: Account) = buildJsonObject {
        if (account.host == GITHUB) {
            put("login", account.login)
        } else {
            put("id", 1)
            put("username", account.login)
        }
        put("name", account.login)
        put("email", "${account.login}@localhost")
    }

    private fun repositories(account: Account) = buildJsonArray {
        listOf("zaltabex-app", "playground").forEach { name ->
            val url = "file://" + bareRepository(account, name).absolutePath
            add(buildJsonObject {
                if (account.host == GITHUB) {
                    put("full_name", "${account.login}/$name")
                    put("clone_url", url)
                } else {
                    put("path_with_namespace", "${account.login}/$name")
                    put("http_url_to_repo", url)
                }
            })
        }
    }

    /** The account's bare repository [name], created empty on first listing. */
    @Synchronized
    private fun bareRepository(account: Account, name: String): File {
        val root = System.getProperty("stub.git.dir")?.let(::File) ?: appDataDir.resolve("stub-remotes")
        val dir = root.resolve("${account.host}/${account.login}/$name.git")
        if (!dir.resolve("HEAD").exists()) {
            dir.mkdirs()
            Git.init().setBare(true).setDirectory(dir).setInitialBranch("main").call().close()
        }
        return dir
    }

    private fun params(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val (key, value) = (pair.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }
}
