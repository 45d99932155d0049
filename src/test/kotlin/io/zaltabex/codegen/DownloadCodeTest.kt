/*
 * Exercises the code download end to end. A helper calls AppRunner.downloadCode with every
 * generated piece of a Project, points the output root at a temp folder through the
 * zaltabex.code.dir system property, and records each status update. One test checks the status
 * sequence and that exactly the generated files plus one copied image asset land on disk, with the
 * asset's bytes intact. It also checks that the home screen compiles with its routes through
 * compileKotlin. Another test checks that a repeat download gets a numbered folder and that an
 * unusable package name falls back to com.example.app.
 */
package io.zaltabex.codegen

import io.zaltabex.TestEnv
import io.zaltabex.appbuilder.AppRunner
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.runBlocking
import java.io.File
import java.nio.file.Files
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertTrue

class DownloadCodeTest {

    @BeforeTest
    fun setUp() = TestEnv.start()

    /** Downloads [project] as the toolbar's DownloadCodeUseCase does, into [parent]; returns the statuses. */
    private fun download(project: Project, parent: File, userId: String = USER_ID): List<StatusBarUiState> {
        val statuses = mutableListOf<StatusBarUiState>()
        // The property is set only for this call and cleared in finally. A failing download
        // therefore can't leave the folder set for later tests in the same JVM.
        System.setProperty("zaltabex.code.dir", parent.path)
        try {
            runBlocking {
                AppRunner.downloadCode(
                    project = project,
                    code = project.generateCode(),
                    onUpdateStatus = { statuses += it },
                    packageName = project.packageName,
                    projectName = project.name,
                    copyAssetsInstructions = project.generateCopyInstructions(),
                    copyLocalFileInstructions = project.generateCopyLocalFileInstructions(userId),
                    writeFileInstructions = project.generateWriteFileInstructions(),
                    firebaseAppInfo = project.firebaseAppInfoHolder.firebaseAppInfo,
                )
            }
        } finally {
            System.clearProperty("zaltabex.code.dir")
        }
        return statuses
    }

    @Test
    fun downloadWritesTheGeneratedProjectAndItsScreenCompiles() {
        val project = Project(name = "Tienda", packageName = "com.example.tienda")
        project.screenHolder.screens.first().rootNode.value.addChild(ComposeNode.of(TextTrait(StringProperty.StringIntrinsicValue("Hola"))))
        val parent = Files.createTempDirectory("code").toFile()
        val logo = Files.createTempFile("logo", ".png").toFile().apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The image is saved under USER_ID, the same id that download passes to
        // generateCopyLocalFileInstructions by default.
        project.assetHolder.images += runBlocking { AssetLocalDataSource().saveAssetLocally(USER_ID, project.id, PlatformFile(logo)) }

        val statuses = download(project, parent)

        val app = parent.resolve("Tienda")
        assertIs<StatusBarUiState.Loading>(statuses.first())
        // One image was added, so the second status is expected to announce copying 1 asset.
        assertEquals(StatusBarUiState.Loading("Copying 1 assets"), statuses[1])
        // Passing statuses.toString() as the message shows every status if the last one isn't
        // Success.
        assertIs<StatusBarUiState.Success>(statuses.last(), statuses.toString())
        val written = app.walkTopDown().filter { it.isFile }.map { it.relativeTo(app).path }.toSet()
        val asset = "src/main/composeResources/files/${project.assetHolder.images.single().fileName}"
        // Written files must equal the generated code paths, the write-file instruction paths and
        // the asset path, so any extra or missing file fails.
        assertEquals((project.generateCode().keys + project.generateWriteFileInstructions().keys + asset).toSet(), written)
        assertTrue(app.resolve(asset).readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        val screen = app.resolve("src/main/kotlin/com/example/tienda/screens/HomeScreen.kt")
        assertTrue("Text(text = \"Hola\")" in screen.readText())
        // The screen compiles with the routes it may navigate to.
        compileKotlin(listOf(screen, app.resolve("src/main/kotlin/com/example/tienda/Routes.kt")))
    }

    @Test
    fun aSecondDownloadGoesToANewFolderAndAnInvalidPackageGetsTheDefault() {
        // A package name with spaces can't be used as a Kotlin package, so App.kt is expected
        // under com/example/app.
        val project = Project(name = "Tienda", packageName = "no es un paquete")
        val parent = Files.createTempDirectory("code").toFile()

        download(project, parent)
        val statuses = download(project, parent)

        // The first download took the plain project folder, so the second is expected in the
        // folder with the (1) suffix.
        assertTrue(parent.resolve("Tienda (1)/src/main/kotlin/com/example/app/App.kt").isFile)
        // The success message must name the folder that was actually used.
        assertTrue(parent.resolve("Tienda (1)").path in (statuses.last() as StatusBarUiState.Success).message)
    }

    private companion object {
        const val USER_ID = "google:ana@example.com"
    }
}
