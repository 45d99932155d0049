// Stand-in server for the outside services ZaltaBex calls (update manifest, and the routes the
// other files of this package add): in memory, on loopback only. Not a copy of any real service.
package io.zaltabex.stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/** One route: answers the requests whose path starts with [prefix]. */
class Route(val prefix: String, val handle: (HttpExchange) -> Unit)

/** Every service the stand-in answers for; a new service adds its routes here. */
fun stubRoutes(): List<Route> = updateRoutes() + llmRoutes() + googleRoutes() + gitRoutes() + storageRoutes() + firestoreRoutes() + echoRoutes() + jdkRoutes() + realtimeRoutes()

/** Starts the stand-in on 127.0.0.1:[port] (0 picks a free port); the caller stops it. */
fun startStubServer(port: Int = 0): HttpServer =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        stubRoutes().forEach { route -> createContext(route.prefix) { exchange -> exchange.use(route.handle) } }
        start()
    }

fun HttpExchange.respond(status: Int, body: String, contentType: String = "application/json") {
    val bytes = body.toByteArray()
    responseHeaders.add("Content-Type", contentType)
    sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    if (bytes.isNotEmpty()) responseBody.write(bytes)
}

fun HttpExchange.requestText(): String = requestBody.readBytes().decodeToString()

/** `mvn exec:java -Dexec.mainClass=io.zaltabex.stubserver.StubServerKt [-Dstub.port=8765]` */
fun main() {
    val server = startStubServer(System.getProperty("stub.port")?.toInt() ?: 8765)
    println("Stand-in server on http://127.0.0.1:${server.address.port}")
}
