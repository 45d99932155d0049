// Stand-in server: the update manifest, for the About screen's update check.
package io.zaltabex.stubserver

/**
 * `GET /update/manifest.json` gives the newest release: version `stub.update.version` (default
 * 1.4.2, the running version, so no update) and a download URL on this server.
 */
fun updateRoutes() = listOf(
    Route("/update/") { exchange ->
        val version = System.getProperty("stub.update.version") ?: "1.4.2"
        val port = exchange.localAddress.port
        exchange.respond(200, """{"version":"$version","url":"http://127.0.0.1:$port/update/ZaltaBex-$version.dmg"}""")
    },
)
