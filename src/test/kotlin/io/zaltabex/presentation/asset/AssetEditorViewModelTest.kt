/*
 * Exercises AssetEditorViewModel uploads and deletes from start to end. Files are written to a
 * temp folder and sent through the view model. Results are checked in three places: the view
 * model's State, the Project's assetHolder lists, and the objects held by a local HTTP server that
 * the zaltabex.storage.url system property points at. awaitUploads and awaitRemoval wait on the
 * state flow, savedProject polls the repository, and storedObjects lists and downloads objects
 * through the server's storage-style JSON endpoints. The server is started once per class on first
 * use and stopped after all tests.
 */
package io.zaltabex.presentation.asset

import com.sun.net.httpserver.HttpServer
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.github.vinceglb.filekit.core.PlatformFile
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.asset.RemoveResult
import io.zaltabex.platform.appDataDir
import io.zaltabex.presentation.asset.viewmodel.AssetEditorContract.Event
import io.zaltabex.presentation.asset.viewmodel.AssetEditorContract.State
import io.zaltabex.presentation.asset.viewmodel.AssetEditorContract.UploadItemStatus
import io.zaltabex.presentation.asset.viewmodel.AssetEditorViewModel
import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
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

class AssetEditorViewModelTest {
    /**
     * A random address per test instance gives each test its own user id, and so its own object
     * prefix on the shared server.
     */
    private val user = "eva-${UUID.randomUUID()}@example.com".let { KMAuthUser(id = "google:$it", name = "Eva", email = it) }
    private val repository by lazy { ProjectRepositoryImpl(user) }
    /**
     * A new temp folder per test instance keeps written files from mixing between tests.
     */
    private val files = Files.createTempDirectory("assets").toFile()

    @BeforeTest
    fun setUp() {
        TestEnv.start()
        // Set again before every test because one test repoints the property to a closed port;
        // reading server here also starts it on the first test.
        System.setProperty("zaltabex.storage.url", "http://127.0.0.1:${server.address.port}")
    }

    private fun newProject(): Project = runBlocking { repository.createProject("Tienda", "com.example.tienda") }

    /**
     * Content defaults to the file's own name, so a stored object's body shows which original file
     * it came from, such as Logo.png stored under logo.png.
     */
    private fun file(name: String, content: String = name): PlatformFile = PlatformFile(files.resolve(name).apply { writeText(content) })

    /** Waits for the batch to end: no item pending or uploading. */
    private fun AssetEditorViewModel.awaitUploads(): State = runBlocking {
        withTimeout(10_000) {
            // The isNotEmpty check keeps the initial, empty progress list from counting as a
            // finished batch.
            state.first { s ->
                s.uploadProgressItems.isNotEmpty() &&
                    s.uploadProgressItems.none { it.status == UploadItemStatus.Pending || it.status == UploadItemStatus.Uploading }
            }
        }
    }

    private fun AssetEditorViewModel.awaitRemoval(): RemoveResult = runBlocking {
        // Skips every state whose removeResult is neither Success nor Failure and returns the
        // first final result.
        withTimeout(10_000) { state.first { it.removeResult is RemoveResult.Success || it.removeResult is RemoveResult.Failure } }.removeResult
    }

    /** The saved copy of [project], once [check] holds for it. */
    private fun savedProject(project: Project, check: (Project) -> Boolean): Project = runBlocking {
        withTimeout(10_000) {
            var saved = repository.loadProject(project.id)
            while (!check(saved)) {
                delay(20)
                saved = repository.loadProject(project.id)
            }
            saved
        }
    }

    /** What the stand-in server holds for [project]: object name to content. */
    private fun storedObjects(project: Project): Map<String, String> {
        val base = "http://127.0.0.1:${server.address.port}/storage/v1/b/zaltabex-assets/o"
        // URL-encoded so the slashes of the user id/project id/ prefix survive as one query value.
        val prefix = URLEncoder.encode("${user.id}/${project.id}/", Charsets.UTF_8)
        val list = http.send(HttpRequest.newBuilder(URI("$base?prefix=$prefix")).build(), HttpResponse.BodyHandlers.ofString()).body()
        // Each listed object name is paired with its body, which is fetched with alt=media; the
        // listing must contain an items array.
        return Json.parseToJsonElement(list).jsonObject["items"]!!.jsonArray.associate { item ->
            val name = item.jsonObject["name"]!!.jsonPrimitive.content
            val media = URI("$base/${URLEncoder.encode(name, Charsets.UTF_8)}?alt=media")
            name to http.send(HttpRequest.newBuilder(media).build(), HttpResponse.BodyHandlers.ofString()).body()
        }
    }

    @Test
    fun uploadsABatchOfImagesToCloudStorage() {
        val project = newProject()
        val vm = AssetEditorViewModel(user, project)
        vm.setEvent(Event.OnUploadImageFiles(listOf(file("Logo.png"), file("Fondo Azul.jpg"))))

        val done = vm.awaitUploads()
        // Names are normalized, lowercased and with spaces turned to underscores ("Fondo Azul.jpg"
        // becomes "fondo_azul.jpg"), and batch order is kept.
        assertEquals(listOf("logo.png", "fondo_azul.jpg"), done.uploadProgressItems.map { it.fileName })
        assertTrue(done.uploadProgressItems.all { it.status == UploadItemStatus.Success })
        assertEquals(listOf("logo.png", "fondo_azul.jpg"), project.assetHolder.images.map { it.fileName })
        // Objects are keyed user id/project id/assets/normalized name, and each body is the
        // original file name written by the file helper.
        assertEquals(
            mapOf("${user.id}/${project.id}/assets/logo.png" to "Logo.png", "${user.id}/${project.id}/assets/fondo_azul.jpg" to "Fondo Azul.jpg"),
            storedObjects(project),
        )
        // The saved copy must also list both images, not just the in-memory project.
        assertEquals(2, savedProject(project) { it.assetHolder.images.size == 2 }.assetHolder.images.size)
    }

    @Test
    fun uploadsIconsToTheIconList() {
        val project = newProject()
        val vm = AssetEditorViewModel(user, project)
        // An icon upload with explicit content, which is checked byte for byte in the stored
        // object below.
        vm.setEvent(Event.OnUploadIconFiles(listOf(file("star.svg", "<svg/>"))))

        assertEquals(UploadItemStatus.Success, vm.awaitUploads().uploadProgressItems.single().status)
        assertEquals(listOf("star.svg"), project.assetHolder.icons.map { it.fileName })
        // Icons go only to the icon list and leave images empty.
        assertTrue(project.assetHolder.images.isEmpty())
        assertEquals("<svg/>", storedObjects(project)["${user.id}/${project.id}/assets/star.svg"])
    }

    @Test
    fun overwritePromptReplacesTheAssetOnlyWhenConfirmed() {
        val project = newProject()
        val vm = AssetEditorViewModel(user, project)
        vm.setEvent(Event.OnUploadImageFiles(listOf(file("logo.png", "v1"))))
        vm.awaitUploads()
        // Clears the finished progress items; otherwise the next awaitUploads would match the old
        // batch at once.
        vm.setEvent(Event.OnDismissUploadProgress)

        // Same name once normalized: the single-file upload waits for an answer.
        vm.setEvent(Event.OnUploadImageFiles(listOf(file("LOGO.png", "v2"))))
        // An upload whose normalized name (LOGO.png becomes logo.png) matches an existing asset
        // sets pendingOverwrite synchronously instead of uploading.
        val pending = assertNotNull(vm.state.value.pendingOverwrite)
        assertEquals("logo.png", pending.existingBlob.fileName)
        // Nothing is queued while the prompt waits for an answer.
        assertTrue(vm.state.value.uploadProgressItems.isEmpty())
        vm.setEvent(Event.OnCancelOverwrite)
        assertNull(vm.state.value.pendingOverwrite)
        // Cancelling keeps the first upload's content on the server.
        assertEquals("v1", storedObjects(project).values.single())

        vm.setEvent(Event.OnUploadImageFiles(listOf(file("LOGO.png", "v2"))))
        // Confirming clears the prompt and starts the upload that was held back.
        vm.setEvent(Event.OnConfirmOverwrite)
        assertNull(vm.state.value.pendingOverwrite)
        assertEquals(UploadItemStatus.Success, vm.awaitUploads().uploadProgressItems.single().status)
        assertEquals(listOf("logo.png"), project.assetHolder.images.map { it.fileName })
        // Exactly one object remains and it holds v2, so the asset was replaced, not added beside
        // the old one.
        assertEquals(mapOf("${user.id}/${project.id}/assets/logo.png" to "v2"), storedObjects(project))
    }

    @Test
    fun deleteRemovesTheAssetFromProjectAndStorage() {
        val project = newProject()
        val vm = AssetEditorViewModel(user, project)
        vm.setEvent(Event.OnUploadImageFiles(listOf(file("a.png"), file("b.png"))))
        vm.awaitUploads()
        // With the batch in order, the first image is a.png.
        val first = project.assetHolder.images.first()

        vm.setEvent(Event.OnDeleteImageAsset(first))
        assertEquals(RemoveResult.Success(first), vm.awaitRemoval())
        assertEquals(listOf("b.png"), project.assetHolder.images.map { it.fileName })
        // Only b.png's object remains on the server after the delete.
        assertEquals(setOf("${user.id}/${project.id}/assets/b.png"), storedObjects(project).keys)
        assertEquals(listOf("b.png"), savedProject(project) { it.assetHolder.images.size == 1 }.assetHolder.images.map { it.fileName })
    }

    @Test
    fun uploadOfAMissingFileShowsAsFailed() {
        val project = newProject()
        val vm = AssetEditorViewModel(user, project)
        // gone.png is never written, so reading it fails; ok.png follows it in the same batch.
        vm.setEvent(Event.OnUploadImageFiles(listOf(PlatformFile(files.resolve("gone.png")), file("ok.png"))))

        val items = vm.awaitUploads().uploadProgressItems
        val failure = items[0].status
        // orEmpty makes a null message fail the check instead of throwing, and the message must
        // name the missing file.
        assertTrue(failure is UploadItemStatus.Failure && failure.message.orEmpty().contains("gone.png"), "got $failure")
        // One failed item does not stop the rest of the batch.
        assertEquals(UploadItemStatus.Success, items[1].status)
        assertEquals(listOf("ok.png"), project.assetHolder.images.map { it.fileName })
    }

    @Test
    fun unreachableStorageFailsUploadAndKeepsAssetsOnDelete() {
        val project = newProject()
        val vm = AssetEditorViewModel(user, project)
        vm.setEvent(Event.OnUploadImageFiles(listOf(file("keep.png"))))
        vm.awaitUploads()
        vm.setEvent(Event.OnDismissUploadProgress)
        val kept = project.assetHolder.images.single()

        // A server started and stopped at once leaves a port on which nothing listens.
        val closed = startStubServer().also { it.stop(0) }
        // Later requests must reach this closed port for the failures asserted below.
        System.setProperty("zaltabex.storage.url", "http://127.0.0.1:${closed.address.port}")
        vm.setEvent(Event.OnUploadImageFiles(listOf(file("new.png"))))
        assertTrue(vm.awaitUploads().uploadProgressItems.single().status is UploadItemStatus.Failure)
        vm.setEvent(Event.OnDeleteImageAsset(kept))
        assertTrue(vm.awaitRemoval() is RemoveResult.Failure)
        // When the remote delete fails, the asset stays in the project list unchanged.
        assertEquals(listOf(kept), project.assetHolder.images)
    }

    @Test
    fun signedOutUserSavesAssetsInTheLocalDataFolder() {
        val project = newProject()
        // With no user, files go to a local folder instead of the server.
        val vm = AssetEditorViewModel(null, project)
        vm.setEvent(Event.OnUploadIconFiles(listOf(file("Menu Icon.xml", "<vector/>"))))

        assertEquals(UploadItemStatus.Success, vm.awaitUploads().uploadProgressItems.single().status)
        // The file lands at assets/local/project id/ under appDataDir, with its name normalized
        // ("Menu Icon.xml" becomes "menu_icon.xml").
        val saved: File = appDataDir.resolve("assets/local/${project.id}/menu_icon.xml")
        assertEquals("<vector/>", saved.readText())
        // Nothing was sent to the server under this user's prefix.
        assertTrue(storedObjects(project).isEmpty())

        vm.setEvent(Event.OnDeleteIconAsset(project.assetHolder.icons.single()))
        assertTrue(vm.awaitRemoval() is RemoveResult.Success)
        // Delete removes both the local file and the icon entry.
        assertTrue(!saved.exists() && project.assetHolder.icons.isEmpty())
    }

    companion object {
        /**
         * Lazy, so the first read in setUp starts it; after that, every test in the class shares
         * it.
         */
        private val server: HttpServer by lazy { startStubServer() }
        private val http: HttpClient = HttpClient.newHttpClient()

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop(0)
    }
}
