/*
 * Checks that SoftwareUpdateService.checkForUpdates offers an update when the local server's
 * manifest reports 1.10.0, offers none for 1.4.2, and offers none once that server is stopped.
 * System properties steer both the service and the server, and the finally block clears them so
 * later tests never read them.
 */
package io.zaltabex.data.about

import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class SoftwareUpdateServiceTest {
    @Test
    fun updateIsOfferedOnlyForANewerVersion() {
        val server = startStubServer()
        try {
            // stub.update.version sets the version the manifest reports, and the version
            // assertions below read that same value back.
            System.setProperty("zaltabex.update.url", "http://127.0.0.1:${server.address.port}/update/manifest.json")
            System.setProperty("stub.update.version", "1.10.0")
            val newer = runBlocking { SoftwareUpdateService().checkForUpdates() }
            assertTrue(newer.isUpdateAvailable)
            assertEquals("1.10.0", newer.version)

            System.setProperty("stub.update.version", "1.4.2")
            val same = runBlocking { SoftwareUpdateService().checkForUpdates() }
            assertFalse(same.isUpdateAvailable)
            assertEquals("1.4.2", same.version)

            // A server that doesn't answer is no update.
            server.stop(0)
            assertFalse(runBlocking { SoftwareUpdateService().checkForUpdates() }.isUpdateAvailable)
        } finally {
            System.clearProperty("zaltabex.update.url")
            System.clearProperty("stub.update.version")
            server.stop(0)
        }
    }
}
