package io.zaltabex.presentation.mobiledeployment

import com.sun.net.httpserver.HttpServer
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.github.vinceglb.filekit.core.PlatformFile
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.mobiledeployment.model.DeploymentStatus
import io.zaltabex.domain.mobiledeployment.model.GooglePlayTrack
import io.zaltabex.domain.mobiledeployment.model.UploadState
import io.zaltabex.domain.model.project.Project
import io.zaltabex.platform.cloud.storage.BlobIdWrapper
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.presentation.mobiledeployment.viewmodel.MobileDeploymentContract.Effect
import io.zaltabex.presentation.mobiledeployment.viewmodel.MobileDeploymentContract.Event
import io.zaltabex.presentation.mobiledeployment.viewmodel.MobileDeploymentContract.State
import io.zaltabex.presentation.mobiledeployment.viewmodel.MobileDeploymentViewModel
import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Files
import java.util.UUID
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class MobileDeploymentViewModelTest {
    private val user = "dev-${UUID.randomUUID()}@example.com".let { KMAuthUser(id = "google:$it", name = "Dev", email = it) }
    private val repository by lazy { ProjectRepositoryImpl(user) }
    private val files = Files.createTempDirectory("deploy").toFile()
    private val downloads = Files.createTempDirectory("downloads").toFile()

    @BeforeTest
    fun setUp() {
        TestEnv.start()
        System.setProperty("zaltabex.storage.url", "http://127.0.0.1:${server.address.port}")
        System.setProperty("zaltabex.downloads.dir", downloads.path)
        System.setProperty("zaltabex.deploy.stepDelayMs", "0")
    }

    private fun newProject(withIcon: Boolean = true): Project = runBlocking {
        repository.createProject("Tienda", "com.example.tienda").also { project ->
            if (withIcon) {
                project.appAssetHolder.launcherIconBlobInfo.value =
                    BlobInfoWrapper(BlobIdWrapper("zaltabex-assets", "${user.id}/${project.id}/assets/icon.png"), "icon.png")
            }
        }
    }

    private fun file(name: String, content: String): PlatformFile = PlatformFile(files.resolve(name).apply { writeText(content) })

    private fun MobileDeploymentViewModel.await(check: (State) -> Boolean): State =
        runBlocking { withTimeout(15_000) { state.first(check) } }

    private fun MobileDeploymentViewModel.nextEffect(): Effect = runBlocking { withTimeout(5_000) { effect.first() } }

    private fun MobileDeploymentViewModel.awaitEnd(): DeploymentStatus =
        await { it.deploymentStatus is DeploymentStatus.Success || it.deploymentStatus is DeploymentStatus.Failure }.deploymentStatus

    /** The view model with the service account and the .p8 key uploaded (the host saves each time). */
    private fun readyViewModel(project: Project): MobileDeploymentViewModel = MobileDeploymentViewModel(project, user.id).apply {
        setEvent(Event.OnServiceAccountFilePicked(file("play.json", """{"type":"service_account","client_email":"ci@demo.iam.example.com"}""")))
        await { it.serviceAccountUploadState is UploadState.Done }
        assertEquals(Effect.SaveProject, nextEffect())
        setEvent(Event.OnApiKeyFilePicked(file("AuthKey_AB12.p8", "-----BEGIN PRIVATE KEY-----")))
        await { it.apiKeyUploadState is UploadState.Done }
        assertEquals(Effect.SaveProject, nextEffect())
    }

    private fun stored(name: String): String? {
        val uri = URI("http://127.0.0.1:${server.address.port}/storage/v1/b/zaltabex-assets/o/${URLEncoder.encode(name, Charsets.UTF_8)}?alt=media")
        val response = http.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString())
        return response.body().takeIf { response.statusCode() == 200 }
    }

    @Test
    fun savedSettingsAreLoadedIntoTheForms() {
        val project = newProject()
        project.deploymentConfigHolder.config = project.deploymentConfigHolder.config.let {
            it.copy(
                android = it.android.copy(track = "open", versionCode = 7, serviceAccountGcsPath = "u/p/deployment/android/play.json"),
                ios = it.ios.copy(teamId = "TEAM123456", buildNumber = 4),
            )
        }
        runBlocking { repository.updateProject(project) }
        // As after a restart: the project read back from its file.
        val reloaded = runBlocking { repository.loadProject(project.id) }

        val state = MobileDeploymentViewModel(reloaded, user.id).await { it.androidConfig.versionCode == 7 }
        assertEquals(GooglePlayTrack.Beta, state.androidConfig.track)
        assertEquals(UploadState.Done("play.json"), state.serviceAccountUploadState)
        assertEquals(UploadState.Idle, state.apiKeyUploadState)
        assertEquals("TEAM123456", state.iosConfig.teamId)
        assertEquals(4, state.iosConfig.buildNumber)
        assertEquals("com.example.tienda", state.signingAlias)
    }

    @Test
    fun androidReleaseSettingsAreKeptWithTheProject() {
        val project = newProject()
        val vm = MobileDeploymentViewModel(project, user.id)
        vm.setEvent(Event.OnAndroidConfigChanged(vm.currentState.androidConfig.copy(track = GooglePlayTrack.Production, versionCode = 12, versionName = "2.1.0", releaseNotes = "Nuevo")))

        assertEquals(Effect.SaveProject, vm.nextEffect())
        runBlocking { repository.updateProject(project) }
        val android = runBlocking { repository.loadProject(project.id) }.deploymentConfigHolder.config.android
        assertEquals(listOf("production", "12", "2.1.0", "Nuevo"), listOf(android.track, "${android.versionCode}", android.versionName, android.releaseNotes))
    }

    @Test
    fun iosReleaseSettingsAreKeptWithTheProject() {
        val project = newProject()
        val vm = MobileDeploymentViewModel(project, user.id)
        vm.setEvent(Event.OnIosConfigChanged(vm.currentState.iosConfig.copy(apiKeyId = "AB12", apiIssuerId = "iss-1", teamId = "T1", buildNumber = 9)))

        assertEquals(Effect.SaveProject, vm.nextEffect())
        runBlocking { repository.updateProject(project) }
        val ios = runBlocking { repository.loadProject(project.id) }.deploymentConfigHolder.config.ios
        assertEquals(listOf("AB12", "iss-1", "T1", "9"), listOf(ios.apiKeyId, ios.apiIssuerId, ios.teamId, "${ios.buildNumber}"))
    }

    @Test
    fun credentialUploadsAreRecordedEachInItsOwnField() {
        val project = newProject()
        readyViewModel(project)

        val config = project.deploymentConfigHolder.config
        val prefix = "${user.id}/${project.id}/deployment"
        assertEquals("$prefix/android/play.json", config.android.serviceAccountGcsPath)
        assertEquals("$prefix/ios/AuthKey_AB12.p8", config.ios.apiKeyGcsPath)
        assertEquals("", config.android.keystoreGcsPath)
        assertEquals("-----BEGIN PRIVATE KEY-----", stored("$prefix/ios/AuthKey_AB12.p8"))
        assertTrue(stored("$prefix/android/play.json").orEmpty().contains("service_account"))
    }

    @Test
    fun androidDeployStreamsTheLogKeepsTheKeystoreAndTheAabCanBeDownloaded() {
        val project = newProject()
        val vm = readyViewModel(project)
        vm.setEvent(Event.OnDeployAndroid)

        assertEquals(DeploymentStatus.Success("Deployed to Internal testing"), vm.awaitEnd())
        assertEquals(Effect.SaveProject, vm.nextEffect())
        val log = vm.currentState.buildLog
        assertEquals("Starting Android deployment…", log.first())
        assertTrue(log.any { it.contains("Generating upload keystore") }, "$log")
        assertTrue(log.any { it.contains("service account ci@demo.iam.example.com") }, "$log")
        val android = project.deploymentConfigHolder.config.android
        assertEquals("${user.id}/${project.id}/deployment/android/keystore.jks", android.keystoreGcsPath)
        assertNotNull(stored(android.keystoreGcsPath))
        assertTrue(android.keystorePassword.length == 32 && android.keyPassword.length == 32)

        val aab = File(assertNotNull(vm.currentState.builtAabPath))
        vm.setEvent(Event.OnDownloadAab)
        val copy = downloads.resolve(aab.name)
        runBlocking { withTimeout(5_000) { while (!copy.exists()) delay(10) } }
        assertTrue(copy.readBytes().contentEquals(aab.readBytes()))
        assertEquals("AAB saved to: ${copy.path}", vm.await { it.buildLog.last().startsWith("AAB") }.buildLog.last())

        // A second deploy signs with the kept keystore, opened with the kept passwords; once it starts
        // (deleting the last build) the first bundle is no longer offered.
        System.setProperty("zaltabex.deploy.stepDelayMs", "50")
        vm.setEvent(Event.OnDeployAndroid)
        assertNull(vm.await { it.deploymentStatus is DeploymentStatus.InProgress }.builtAabPath)
        assertTrue(vm.awaitEnd() is DeploymentStatus.Success, "${vm.currentState.buildLog}")
        assertTrue(vm.currentState.buildLog.any { it.startsWith("Using upload keystore") })
        assertEquals("${user.id}/${project.id}/deployment/android/keystore.jks", project.deploymentConfigHolder.config.android.keystoreGcsPath)
    }

    @Test
    fun iosDeploySubmitsToAppStoreConnect() {
        val project = newProject()
        val vm = readyViewModel(project)
        vm.setEvent(Event.OnIosConfigChanged(vm.currentState.iosConfig.copy(apiKeyId = "AB12", apiIssuerId = "iss-1", teamId = "TEAM123456")))
        vm.setEvent(Event.OnDeployIos)

        assertEquals(DeploymentStatus.Success("Submitted to App Store Connect"), vm.awaitEnd())
        assertTrue(vm.currentState.buildLog.any { it.startsWith("xcrun altool --upload-app") && it.contains("--apiKey AB12") })
    }

    @Test
    fun stopCancelsARunningDeploy() {
        System.setProperty("zaltabex.deploy.stepDelayMs", "200")
        val project = newProject()
        val vm = readyViewModel(project)
        vm.setEvent(Event.OnDeployAndroid)
        vm.await { state -> state.buildLog.any { it.startsWith("> Task") } }

        vm.setEvent(Event.OnStopDeployment)
        assertEquals(DeploymentStatus.Idle, vm.currentState.deploymentStatus)
        // A line being logged at the moment of the stop may still land; after that, nothing.
        runBlocking { delay(100) }
        val logAtStop = vm.currentState.buildLog.size
        runBlocking { delay(1_000) }
        assertEquals(DeploymentStatus.Idle, vm.currentState.deploymentStatus)
        assertEquals(logAtStop, vm.currentState.buildLog.size)
        assertEquals("", project.deploymentConfigHolder.config.android.keystoreGcsPath)
    }

    @Test
    fun deployWithoutLauncherIconIsRefused() {
        val project = newProject(withIcon = false)
        val vm = readyViewModel(project)
        vm.setEvent(Event.OnDeployAndroid)

        val status = vm.awaitEnd()
        assertTrue(status is DeploymentStatus.Failure && status.message.startsWith("Launcher icon no configurado"), "$status")
        assertTrue(vm.currentState.buildLog.isEmpty())
    }

    @Test
    fun androidDeployWithoutServiceAccountFailsAfterBuilding() {
        val project = newProject()
        val vm = MobileDeploymentViewModel(project, user.id)
        vm.setEvent(Event.OnDeployAndroid)

        val status = vm.awaitEnd()
        assertTrue(status is DeploymentStatus.Failure && status.message.contains("service account"), "$status")
        // The bundle was built before the upload step, so it can still be downloaded.
        assertTrue(File(assertNotNull(vm.currentState.builtAabPath)).isFile)
    }

    @Test
    fun uploadWithStorageUnreachableShowsTheErrorAndRecordsNothing() {
        val closed = startStubServer().also { it.stop(0) }
        System.setProperty("zaltabex.storage.url", "http://127.0.0.1:${closed.address.port}")
        val project = newProject()
        val vm = MobileDeploymentViewModel(project, user.id)
        vm.setEvent(Event.OnServiceAccountFilePicked(file("play.json", "{}")))

        assertTrue(vm.await { it.serviceAccountUploadState !is UploadState.Uploading }.serviceAccountUploadState is UploadState.Error)
        assertEquals("", project.deploymentConfigHolder.config.android.serviceAccountGcsPath)
    }

    companion object {
        private val server: HttpServer by lazy { startStubServer() }
        private val http: HttpClient = HttpClient.newHttpClient()

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop(0)
    }
}
