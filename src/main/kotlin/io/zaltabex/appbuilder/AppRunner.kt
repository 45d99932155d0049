package io.zaltabex.appbuilder

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.firebase.FirebaseAppInfo
import io.zaltabex.domain.model.project.platform.PlatformHolder
import io.zaltabex.platform.cacheDir
import io.zaltabex.platform.device.Device
import io.zaltabex.platform.getEnvVar
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.stubtoolchain.MobileReleaseToolchain
import io.zaltabex.stubtoolchain.PreviewToolchain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import java.awt.KeyboardFocusManager
import java.io.File
import javax.swing.JFileChooser

/** Writes, builds and runs the app generated from a project. */
object AppRunner {

    /** The platforms of the project being generated; set from the project before each run. */
    var platformHolder: PlatformHolder = PlatformHolder()

    /** The Google Maps keys of the project being generated, per platform; set with [platformHolder]. */
    var googleMapsAndroidApiKey: String = ""
    var googleMapsIosApiKey: String = ""
    var googleMapsWebApiKey: String = ""

    /** The devices the preview app can run on. Devices and their toolchain are [PreviewToolchain], a stand-in. */
    fun getAvailableDevices(): List<Device> = PreviewToolchain.availableDevices()

    /**
     * Writes the preview app generated from a project into a fresh folder
     * `<cache>/preview/<projectDirectory>` and returns that folder. [copyInstructions] and
     * [copyLocalFileInstructions] map a file on this device to its place in the app.
     */
    fun buildApp(
        code: Map<String, String>,
        packageName: String,
        projectDirectory: String,
        copyInstructions: Map<String, String>,
        copyLocalFileInstructions: Map<String, String>,
        writeFileInstructions: Map<String, String>,
        firebaseAppInfo: FirebaseAppInfo,
    ): File {
        val projectDir = cacheDir.resolve("preview").resolve(folderName(projectDirectory))
        projectDir.deleteRecursively()
        generateProjectToDirectory(
            project = Project(name = projectDirectory, packageName = packageName),
            generatedCode = code,
            generatedPath = projectDir.path,
            packageName = packageName,
            projectName = projectDirectory,
            copyInstructions = copyInstructions + copyLocalFileInstructions,
            writeFileInstructions = writeFileInstructions,
            firebaseAppInfo = firebaseAppInfo,
        )
        return projectDir
    }

    /**
     * Builds the app in [projectDir] with the JDK at [javaHome] and starts it on [device], reporting
     * each step through [onUpdateStatus]. The build and the devices are [PreviewToolchain], a stand-in.
     */
    suspend fun runApp(projectDir: File, device: Device, javaHome: String, onUpdateStatus: (StatusBarUiState) -> Unit) =
        PreviewToolchain.run(projectDir, device, javaHome, onUpdateStatus)

    /** A folder the user picks in a Swing chooser, on the UI thread; null when cancelled. */
    private suspend fun pickFolder(title: String): File? = withContext(Dispatchers.Swing) {
        val chooser = JFileChooser().apply {
            dialogTitle = title
            fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
        }
        val window = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
        if (chooser.showOpenDialog(window) == JFileChooser.APPROVE_OPTION) chooser.selectedFile else null
    }

    /**
     * Writes the app generated from [project] into a new folder named after [projectName] inside the
     * folder the user picks (or the one the setting `zaltabex.code.dir` / ZALTABEX_CODE_DIR names),
     * reporting each step through [onUpdateStatus]: the generated [code] and [writeFileInstructions],
     * then the assets of [copyAssetsInstructions] and [copyLocalFileInstructions].
     */
    suspend fun downloadCode(
        project: Project,
        code: Map<String, String>,
        onUpdateStatus: (StatusBarUiState) -> Unit,
        packageName: String,
        projectName: String,
        copyAssetsInstructions: Map<String, String>,
        copyLocalFileInstructions: Map<String, String>,
        writeFileInstructions: Map<String, String>,
        firebaseAppInfo: FirebaseAppInfo,
    ) {
        val parent = (System.getProperty("zaltabex.code.dir") ?: getEnvVar("ZALTABEX_CODE_DIR"))?.let(::File)
            ?: pickFolder("Carpeta para el código de $projectName")
        if (parent == null) {
            onUpdateStatus(StatusBarUiState.Failure("Code download cancelled"))
            return
        }
        var target = parent.resolve(folderName(projectName))
        var n = 1
        while (target.exists()) target = parent.resolve("${folderName(projectName)} (${n++})")
        onUpdateStatus(StatusBarUiState.Loading("Writing the code to ${target.path}"))
        try {
            withContext(Dispatchers.IO) {
                generateProjectToDirectory(
                    project = project,
                    generatedCode = code,
                    generatedPath = target.path,
                    packageName = packageName,
                    projectName = projectName,
                    copyInstructions = emptyMap(),
                    writeFileInstructions = writeFileInstructions,
                    firebaseAppInfo = firebaseAppInfo,
                )
            }
            val copies = copyAssetsInstructions + copyLocalFileInstructions
            if (copies.isNotEmpty()) {
                onUpdateStatus(StatusBarUiState.Loading("Copying ${copies.size} assets"))
                withContext(Dispatchers.IO) {
                    generateProjectToDirectory(
                        project = project,
                        generatedCode = emptyMap(),
                        generatedPath = target.path,
                        packageName = packageName,
                        projectName = projectName,
                        copyInstructions = copies,
                        writeFileInstructions = emptyMap(),
                        firebaseAppInfo = firebaseAppInfo,
                    )
                }
            }
            val files = target.walkTopDown().count { it.isFile }
            onUpdateStatus(StatusBarUiState.Success("Code of $projectName written to ${target.path} ($files files)"))
        } catch (e: Exception) {
            onUpdateStatus(StatusBarUiState.Failure("The code could not be written: ${e.message}"))
        }
    }

    /** [name] as a folder name: characters that can't be in one become "_". */
    private fun folderName(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim().ifEmpty { "app" }

    /**
     * Writes the generated app of [project] ([projectName], package [packageName]) into the folder
     * [generatedPath], keeping the files already there: [generatedCode] and [writeFileInstructions]
     * (path relative to the folder to text), then the files of [copyInstructions] and the folders
     * of [copyDirectoryInstructions] (source path to relative destination). [firebaseAppInfo] is
     * the Firebase configuration the generated code was made for.
     */
    @Suppress("UNUSED_PARAMETER")
    fun generateProjectToDirectory(
        project: Project,
        generatedCode: Map<String, String>,
        generatedPath: String,
        packageName: String,
        projectName: String,
        copyInstructions: Map<String, String>,
        copyDirectoryInstructions: Map<String, String> = emptyMap(),
        writeFileInstructions: Map<String, String>,
        firebaseAppInfo: FirebaseAppInfo,
    ) {
        val root = File(generatedPath)
        root.mkdirs()
        fun target(relativePath: String): File {
            val file = root.resolve(relativePath).normalize()
            require(file.startsWith(root.normalize())) { "Ruta fuera del proyecto: $relativePath" }
            return file.also { it.parentFile?.mkdirs() }
        }
        (generatedCode + writeFileInstructions).forEach { (path, text) -> target(path).writeText(text) }
        copyInstructions.forEach { (source, destination) -> File(source).copyTo(target(destination), overwrite = true) }
        copyDirectoryInstructions.forEach { (source, destination) -> File(source).copyRecursively(target(destination), overwrite = true) }
    }

    /**
     * Writes the generated app into a fresh folder `<cache>/deploy/<packageName>/android`, then
     * builds a signed release bundle and publishes it to the Google Play [track]. Signing uses the
     * keystore at [keystorePath], or a new one (protected by [keystorePassword] and [keyPassword],
     * key [keyAlias]) whose path goes to [onKeystoreGenerated]; the built bundle's path goes to
     * [onAabBuilt]. Each step is reported through [onLog]; cancelling the caller stops the deploy.
     * The build and the store are [MobileReleaseToolchain], a stand-in.
     */
    suspend fun deployAndroid(
        projectFiles: Map<String, String>,
        packageName: String,
        appDisplayName: String,
        bundledAssetPaths: Map<String, String>,
        assetFilePaths: Map<String, String>,
        writeFiles: Map<String, String>,
        firebaseConfig: FirebaseAppInfo,
        serviceAccountJsonPath: String,
        track: String,
        versionCode: Int,
        versionName: String,
        releaseNotes: String,
        keystorePath: String,
        keystorePassword: String,
        keyAlias: String,
        keyPassword: String,
        onKeystoreGenerated: (String) -> Unit,
        onAabBuilt: ((String) -> Unit)?,
        onLog: (String) -> Unit,
    ) {
        val projectDir = writeDeployProject(
            platform = "android", packageName, appDisplayName, projectFiles,
            bundledAssetPaths + assetFilePaths, writeFiles, firebaseConfig, onLog,
        )
        MobileReleaseToolchain.releaseAndroid(
            projectDir = projectDir,
            packageName = packageName,
            versionCode = versionCode,
            versionName = versionName,
            track = track,
            releaseNotes = releaseNotes,
            serviceAccountJsonPath = serviceAccountJsonPath,
            keystorePath = keystorePath,
            keystorePassword = keystorePassword,
            keyAlias = keyAlias,
            keyPassword = keyPassword,
            onKeystoreGenerated = onKeystoreGenerated,
            onAabBuilt = onAabBuilt,
            onLog = onLog,
        )
    }

    /**
     * Writes the generated app into a fresh folder `<cache>/deploy/<packageName>/ios`, archives it
     * for team [teamId] as [bundleId] [versionName] ([buildNumber]) and uploads it to App Store
     * Connect with the API key at [apiKeyPath]. Steps go to [onLog]; cancelling the caller stops
     * it. The Xcode chain and the store are [MobileReleaseToolchain], a stand-in.
     */
    suspend fun deployIos(
        code: Map<String, String>,
        packageName: String,
        applicationName: String,
        copyInstructions: Map<String, String>,
        copyLocalFileInstructions: Map<String, String>,
        writeInstructions: Map<String, String>,
        firebaseAppInfo: FirebaseAppInfo,
        bundleId: String,
        apiKeyPath: String,
        apiKeyId: String,
        apiIssuerId: String,
        teamId: String,
        versionName: String,
        buildNumber: Int,
        changelog: String,
        onLog: (String) -> Unit,
    ) {
        val projectDir = writeDeployProject(
            platform = "ios", packageName, applicationName, code,
            copyInstructions + copyLocalFileInstructions, writeInstructions, firebaseAppInfo, onLog,
        )
        MobileReleaseToolchain.releaseIos(
            projectDir = projectDir,
            bundleId = bundleId,
            versionName = versionName,
            buildNumber = buildNumber,
            changelog = changelog,
            apiKeyPath = apiKeyPath,
            apiKeyId = apiKeyId,
            apiIssuerId = apiIssuerId,
            teamId = teamId,
            onLog = onLog,
        )
    }

    /** Empties the deploy folder of [platform] and writes the generated app into it. */
    private suspend fun writeDeployProject(
        platform: String,
        packageName: String,
        appName: String,
        code: Map<String, String>,
        copyInstructions: Map<String, String>,
        writeInstructions: Map<String, String>,
        firebaseAppInfo: FirebaseAppInfo,
        onLog: (String) -> Unit,
    ): File = withContext(Dispatchers.IO) {
        val projectDir = cacheDir.resolve("deploy").resolve(packageName.ifEmpty { "app" }).resolve(platform)
        projectDir.deleteRecursively()
        onLog("Writing ${code.size + writeInstructions.size} generated files and ${copyInstructions.size} assets to ${projectDir.path}")
        generateProjectToDirectory(
            // Only the generated files are written; the project itself just names the app.
            project = Project(name = appName, packageName = packageName),
            generatedCode = code,
            generatedPath = projectDir.path,
            packageName = packageName,
            projectName = appName,
            copyInstructions = copyInstructions,
            writeFileInstructions = writeInstructions,
            firebaseAppInfo = firebaseAppInfo,
        )
        firebaseAppInfo.firebaseProjectId?.let { onLog("Firebase project: $it") }
        projectDir
    }
}
