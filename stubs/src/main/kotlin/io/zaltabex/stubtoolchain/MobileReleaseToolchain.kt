// Stand-in for the mobile release toolchain, which can't be had here: the Android build (Gradle,
// Android SDK, bundle signing), the Google Play Developer API, Xcode (xcodebuild, xcrun altool) and
// App Store Connect. It logs the steps the real chain takes, writes its outputs only under the
// project folder it is given (a real PKCS12 keystore, a zip as the bundle), and sends nothing anywhere.
package io.zaltabex.stubtoolchain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.File
import java.security.KeyStore
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.KeyGenerator
import kotlin.coroutines.coroutineContext

/**
 * Release builds of a generated project folder. Each step waits `zaltabex.deploy.stepDelayMs`
 * milliseconds (default 600) so a running deploy can be watched and stopped; cancelling the calling
 * coroutine stops it between steps.
 */
object MobileReleaseToolchain {

    private val stepDelayMs: Long
        get() = System.getProperty("zaltabex.deploy.stepDelayMs")?.toLongOrNull() ?: 600L

    private suspend fun step(onLog: (String) -> Unit, line: String) {
        coroutineContext.ensureActive()
        onLog(line)
        delay(stepDelayMs)
    }

    /**
     * Builds `build/outputs/bundle/release/app-release.aab` in [projectDir], signs it with the
     * keystore at [keystorePath] (or a new one, reported through [onKeystoreGenerated]), reports the
     * bundle through [onAabBuilt], then goes through the Google Play upload steps for [track].
     */
    suspend fun releaseAndroid(
        projectDir: File,
        packageName: String,
        versionCode: Int,
        versionName: String,
        track: String,
        releaseNotes: String,
        serviceAccountJsonPath: String,
        keystorePath: String,
        keystorePassword: String,
        keyAlias: String,
        keyPassword: String,
        onKeystoreGenerated: (String) -> Unit,
        onAabBuilt: ((String) -> Unit)?,
        onLog: (String) -> Unit,
    ) = withContext(Dispatchers.IO) {
        onLog("(stand-in toolchain: no Android SDK or Google Play here; steps are logged, nothing is sent)")
        step(onLog, "> Task :composeApp:preBuild  applicationId=$packageName versionCode=$versionCode versionName=$versionName")
        require(keystorePassword.isNotEmpty() && keyPassword.isNotEmpty() && keyAlias.isNotEmpty()) {
            "Signing needs a keystore password, a key alias and a key password"
        }
        val keystore = if (keystorePath.isNotEmpty()) {
            step(onLog, "Using upload keystore ${File(keystorePath).name} (alias $keyAlias)")
            File(keystorePath).also { checkKeystore(it, keystorePassword, keyAlias, keyPassword) }
        } else {
            step(onLog, "Generating upload keystore (alias $keyAlias)…")
            projectDir.resolve("keystore.jks").also {
                writeKeystore(it, keystorePassword, keyAlias, keyPassword)
                onKeystoreGenerated(it.path)
            }
        }
        step(onLog, "> Task :composeApp:compileReleaseKotlin")
        step(onLog, "> Task :composeApp:bundleRelease")
        val aab = projectDir.resolve("build/outputs/bundle/release/app-release.aab")
        writeBundle(aab, projectDir, packageName, versionCode, versionName)
        step(onLog, "> Task :composeApp:signReleaseBundle  keystore=${keystore.name} alias=$keyAlias")
        onLog("BUILD SUCCESSFUL: ${aab.path}")
        onAabBuilt?.invoke(aab.path)

        step(onLog, "Google Play: signing in with the service account…")
        val serviceAccount = File(serviceAccountJsonPath)
        check(serviceAccountJsonPath.isNotEmpty() && serviceAccount.isFile) {
            "No Google Play service account JSON: upload it in the Android settings first"
        }
        val clientEmail = Regex("\"client_email\"\\s*:\\s*\"([^\"]+)\"").find(serviceAccount.readText())?.groupValues?.get(1)
        onLog("Google Play: service account ${clientEmail ?: serviceAccount.name}")
        step(onLog, "Google Play: opening an edit for $packageName")
        step(onLog, "Google Play: uploading bundle (${aab.length()} bytes)")
        step(onLog, "Google Play: release $versionName ($versionCode) to track '$track'" +
            if (releaseNotes.isNotBlank()) " with release notes" else "")
        step(onLog, "Google Play: committing the edit")
        onLog("Done: $versionName ($versionCode) on track '$track'")
    }

    /**
     * Archives and exports `build/ios/iosApp.ipa` in [projectDir] for team [teamId], then goes
     * through the App Store Connect upload steps with the API key at [apiKeyPath].
     */
    suspend fun releaseIos(
        projectDir: File,
        bundleId: String,
        versionName: String,
        buildNumber: Int,
        changelog: String,
        apiKeyPath: String,
        apiKeyId: String,
        apiIssuerId: String,
        teamId: String,
        onLog: (String) -> Unit,
    ) = withContext(Dispatchers.IO) {
        onLog("(stand-in toolchain: no Xcode or App Store Connect here; steps are logged, nothing is sent)")
        check(teamId.isNotBlank()) { "No Apple Developer Team ID" }
        step(onLog, "xcodebuild archive -scheme iosApp DEVELOPMENT_TEAM=$teamId PRODUCT_BUNDLE_IDENTIFIER=$bundleId " +
            "MARKETING_VERSION=$versionName CURRENT_PROJECT_VERSION=$buildNumber")
        step(onLog, "xcodebuild -exportArchive -exportOptionsPlist ExportOptions.plist")
        val ipa = projectDir.resolve("build/ios/iosApp.ipa")
        writeBundle(ipa, projectDir, bundleId, buildNumber, versionName)
        onLog("EXPORT SUCCEEDED: ${ipa.path}")
        check(apiKeyPath.isNotEmpty() && File(apiKeyPath).isFile) {
            "No App Store Connect API key (.p8): upload it in the iOS settings first"
        }
        check(apiKeyId.isNotBlank() && apiIssuerId.isNotBlank()) { "The App Store Connect Key ID and Issuer ID are needed" }
        step(onLog, "xcrun altool --upload-app -f ${ipa.name} --apiKey $apiKeyId --apiIssuer $apiIssuerId")
        step(onLog, "App Store Connect: build $versionName ($buildNumber) processing" +
            if (changelog.isNotBlank()) ", What to Test set" else "")
        onLog("Done: $versionName ($buildNumber) submitted")
    }

    /** A PKCS12 keystore holding one key under [alias], as `keytool -genkey` would make. */
    private fun writeKeystore(file: File, storePassword: String, alias: String, keyPassword: String) {
        val keyStore = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        keyStore.setEntry(alias, KeyStore.SecretKeyEntry(key), KeyStore.PasswordProtection(keyPassword.toCharArray()))
        file.parentFile.mkdirs()
        file.outputStream().use { keyStore.store(it, storePassword.toCharArray()) }
    }

    /** Fails as the signer would when the keystore can't be opened or lacks the key. */
    private fun checkKeystore(file: File, storePassword: String, alias: String, keyPassword: String) {
        check(file.isFile) { "Keystore not found: ${file.path}" }
        val keyStore = try {
            KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, storePassword.toCharArray()) } }
        } catch (e: Exception) {
            throw IllegalStateException("Keystore was tampered with, or the password was incorrect", e)
        }
        check(keyStore.containsAlias(alias)) { "No key with alias '$alias' in the keystore" }
        keyStore.getEntry(alias, KeyStore.PasswordProtection(keyPassword.toCharArray()))
    }

    /** A zip of the generated sources with a manifest naming the app and its version. */
    private fun writeBundle(bundle: File, projectDir: File, appId: String, versionCode: Int, versionName: String) {
        bundle.parentFile.mkdirs()
        ZipOutputStream(bundle.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.txt"))
            zip.write("id=$appId\nversionCode=$versionCode\nversionName=$versionName\nbuilt-by=stand-in toolchain\n".toByteArray())
            projectDir.walkTopDown()
                .filter { it.isFile && !it.relativeTo(projectDir).path.startsWith("build") && it.extension != "jks" }
                .forEach { file ->
                    zip.putNextEntry(ZipEntry("sources/" + file.relativeTo(projectDir).invariantSeparatorsPath))
                    file.inputStream().use { it.copyTo(zip) }
                }
        }
    }
}
