// Stand-in for the preview toolchain, which can't be had here: the Gradle/Compose build of the
// generated app and the devices it runs on (Android emulators, iOS simulators, the browser). It
// offers one desktop device, checks the chosen JDK by running its `java -version`, reports the
// steps a build and launch take, and starts no app.
package io.zaltabex.stubtoolchain

import io.zaltabex.platform.device.Device
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.TimeUnit

/** Builds and runs the preview app of a generated project folder, as far as a stand-in can. */
object PreviewToolchain {
    private const val STEP_DELAY_MS = 400L

    /** The one device this stand-in offers: a desktop window. */
    fun availableDevices(): List<Device> = listOf(Device.Desktop)

    /**
     * Checks the JDK at [javaHome], then reports the build of [projectDir] and its start on
     * [device] through [onUpdateStatus], ending with a Success or a Failure. Cancelling the caller
     * stops it between steps.
     */
    suspend fun run(projectDir: File, device: Device, javaHome: String, onUpdateStatus: (StatusBarUiState) -> Unit) = withContext(Dispatchers.IO) {
        onUpdateStatus(StatusBarUiState.Loading("Checking the JDK at $javaHome"))
        val version = javaVersion(javaHome)
        if (version == null) {
            onUpdateStatus(StatusBarUiState.Failure("The JDK at $javaHome does not run"))
            return@withContext
        }
        delay(STEP_DELAY_MS)
        val files = projectDir.walkTopDown().count { it.isFile }
        onUpdateStatus(StatusBarUiState.Loading("Building ${projectDir.name} ($files files) with $version"))
        delay(STEP_DELAY_MS)
        if (device !in availableDevices()) {
            onUpdateStatus(StatusBarUiState.Failure("${device.getDeviceName()} is not available"))
            return@withContext
        }
        onUpdateStatus(StatusBarUiState.Loading("Starting the app on ${device.getDeviceName()}"))
        delay(STEP_DELAY_MS)
        onUpdateStatus(
            StatusBarUiState.Success("${projectDir.name} runs on ${device.getDeviceName()} (stand-in toolchain: no app window)")
        )
    }

    /** The first line `java -version` prints with the JDK at [javaHome], or null when it can't run. */
    private fun javaVersion(javaHome: String): String? =
        runCatching {
            val process = ProcessBuilder(File(javaHome, "bin/java").path, "-version").redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            check(process.waitFor(30, TimeUnit.SECONDS) && process.exitValue() == 0)
            output.lineSequence().first { it.isNotBlank() }.trim()
        }.getOrNull()
}
