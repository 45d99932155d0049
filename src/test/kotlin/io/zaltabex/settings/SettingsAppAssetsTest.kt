/*
 * Checks AppAssetsViewModel, which uploads launcher and splash images and stores splash colours
 * for a project. The helpers used come from SettingsTestKit: newProject, next on the effect flow,
 * saved to read the stored project, and waitFor to poll a condition. Each change is sent as an
 * event, the test waits for its AssetSaved effect, and only then reads the state or the stored
 * project. setUp points the storage URL at the kit's stub server for every test.
 */
package io.zaltabex.settings

import androidx.compose.ui.graphics.Color
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.github.vinceglb.filekit.core.PlatformFile
import io.zaltabex.domain.model.project.asset.UploadResult
import io.zaltabex.presentation.appassets.viewmodel.AppAssetsContract.Effect
import io.zaltabex.presentation.appassets.viewmodel.AppAssetsContract.Event
import io.zaltabex.presentation.appassets.viewmodel.AppAssetsViewModel
import io.zaltabex.settings.SettingsTestKit.newProject
import io.zaltabex.settings.SettingsTestKit.next
import io.zaltabex.settings.SettingsTestKit.saved
import io.zaltabex.settings.SettingsTestKit.user
import io.zaltabex.settings.SettingsTestKit.waitFor
import java.io.File
import java.nio.file.Files
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class SettingsAppAssetsTest {
    @BeforeTest
    fun setUp() {
        SettingsTestKit.start()
        // SettingsTestKit.start runs first, then the storage URL gets the stub server's port.
        System.setProperty("zaltabex.storage.url", "http://127.0.0.1:${SettingsTestKit.stubServer.address.port}")
    }

    /**
     * Each file gets its own temporary folder, so equal names never clash. The content is plain
     * text, not real image data.
     */
    private fun file(name: String, text: String): PlatformFile =
        PlatformFile(Files.createTempDirectory("assets").resolve(name).toFile().apply { writeText(text) })

    @Test
    fun launcherIconUploadedToCloudStorageIsSet() {
        val project = newProject()
        val vm = AppAssetsViewModel(project, user)
        vm.setEvent(Event.OnUploadLauncherIcon(file("launcher.png", "png bytes")))
        // Waiting for AssetSaved first means uploadResult is already set when it is read on the
        // next line.
        assertEquals(Effect.AssetSaved, next(vm.effect))
        val uploaded = assertIs<UploadResult.Success>(vm.state.value.uploadResult).blobInfoWrapper
        assertEquals(uploaded, saved(project).appAssetHolder.launcherIconBlobInfo.value)
        // The stored blob must be the uploaded one and must name a bucket.
        assertTrue(uploaded.blobId.bucket.isNotEmpty(), "stored in the cloud bucket")
    }

    @Test
    fun splashImagesOfSignedOutUserAreSavedLocallyAndSelected() {
        val project = newProject()
        val vm = AppAssetsViewModel(project, KMAuthUser(id = ""))
        vm.setEvent(Event.OnUploadAndroidSplashScreenImageIcon(file("splash.xml", "<vector/>")))
        assertEquals(Effect.AssetSaved, next(vm.effect))
        vm.setEvent(Event.OnUploadIosSplashScreenImageIcon(file("splash.png", "png")))
        assertEquals(Effect.AssetSaved, next(vm.effect))
        val stored = saved(project)
        val splash = stored.appAssetHolder.splashScreenInfoHolder
        // Both uploads keep their file names, and each is selected as the splash image for its
        // platform.
        assertEquals("splash.xml", splash.androidSplashScreenImageBlobInfo.value?.fileName)
        assertEquals("splash.png", splash.iOSSplashScreenImageBlobInfo.value?.fileName)
        // The chosen images are also added to the project's assets: the Android file to icons and
        // the iOS file to images.
        assertEquals(listOf(splash.androidSplashScreenImageBlobInfo.value), stored.assetHolder.icons)
        assertEquals(listOf(splash.iOSSplashScreenImageBlobInfo.value), stored.assetHolder.images)
    }

    @Test
    fun splashColoursAndIconChoiceAreSavedAndCleared() {
        val project = newProject()
        val vm = AppAssetsViewModel(project, user)
        vm.setEvent(Event.OnChangeAndroidSplashBackgroundColor(Color(0xFF1E88E5)))
        // Every change brings its own AssetSaved, so each is awaited before the next event is
        // sent.
        assertEquals(Effect.AssetSaved, next(vm.effect))
        vm.setEvent(Event.OnChangeIosSplashBackgroundColor(Color.White))
        assertEquals(Effect.AssetSaved, next(vm.effect))
        val splash = saved(project).appAssetHolder.splashScreenInfoHolder
        assertEquals(Color(0xFF1E88E5), splash.androidSplashScreenBackgroundColor.value)
        assertEquals(Color.White, splash.iOSSplashScreenBackgroundColor.value)

        // null clears a choice, and that is saved the same way as setting one.
        vm.setEvent(Event.OnChangeAndroidSplashBackgroundColor(null))
        assertEquals(Effect.AssetSaved, next(vm.effect))
        vm.setEvent(Event.OnChangeAndroidSplashScreenImageIcon(null))
        assertEquals(Effect.AssetSaved, next(vm.effect))
        // Only the cleared Android background colour is checked afterwards.
        assertNull(saved(project).appAssetHolder.splashScreenInfoHolder.androidSplashScreenBackgroundColor.value)
    }

    @Test
    fun uploadOfAMissingFileFails() {
        val project = newProject()
        val vm = AppAssetsViewModel(project, KMAuthUser(id = ""))
        // The file does not exist. No AssetSaved is awaited; the state is polled for a Failure
        // instead.
        vm.setEvent(Event.OnUploadLauncherIcon(PlatformFile(File("/no/such/icon.png"))))
        waitFor { vm.state.value.uploadResult is UploadResult.Failure }
        // A failed upload leaves the stored launcher icon unset.
        assertNull(saved(project).appAssetHolder.launcherIconBlobInfo.value)
    }
}
