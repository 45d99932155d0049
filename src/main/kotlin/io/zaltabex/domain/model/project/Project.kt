package io.zaltabex.domain.model.project

import io.zaltabex.domain.model.project.appscreen.screen.Screen
import kotlinx.serialization.Serializable
import java.util.UUID

/** A user's app project, stored as JSON by the project repository. */
@Serializable
data class Project(
    val id: String = UUID.randomUUID().toString(),
    var name: String = "",
    var packageName: String = "",
    val authorName: String = "",
    val authorPictureUrl: String = "",
    val ownerId: String = "",
    val screenHolder: ScreenHolder = ScreenHolder(),
    val environmentHolder: io.zaltabex.domain.model.project.environment.EnvironmentHolder = io.zaltabex.domain.model.project.environment.EnvironmentHolder(),
    var platformHolder: io.zaltabex.domain.model.project.platform.PlatformHolder = io.zaltabex.domain.model.project.platform.PlatformHolder(),
    var googleMapsApiKeys: io.zaltabex.domain.model.project.googlemaps.GoogleMapsApiKeys = io.zaltabex.domain.model.project.googlemaps.GoogleMapsApiKeys(),
    val firebaseAppInfoHolder: io.zaltabex.domain.model.project.firebase.FirebaseAppInfoHolder = io.zaltabex.domain.model.project.firebase.FirebaseAppInfoHolder(),
    val appAssetHolder: io.zaltabex.domain.model.project.appasset.AppAssetHolder = io.zaltabex.domain.model.project.appasset.AppAssetHolder(),
    val stringResourceHolder: io.zaltabex.domain.model.project.string.StringResourceHolder = io.zaltabex.domain.model.project.string.StringResourceHolder(),
    val assetHolder: io.zaltabex.domain.model.project.asset.AssetHolder = io.zaltabex.domain.model.project.asset.AssetHolder(),
    var lastModified: Long = System.currentTimeMillis(),
    val dataTypeHolder: io.zaltabex.domain.model.datatype.DataTypeHolder = io.zaltabex.domain.model.datatype.DataTypeHolder(),
    val customEnumHolder: io.zaltabex.domain.model.project.custom_enum.CustomEnumHolder = io.zaltabex.domain.model.project.custom_enum.CustomEnumHolder(),
    val appStateHolder: io.zaltabex.domain.model.state.AppStateHolder = io.zaltabex.domain.model.state.AppStateHolder(),
    val componentHolder: io.zaltabex.domain.model.project.component.ComponentHolder = io.zaltabex.domain.model.project.component.ComponentHolder(),
    val deploymentConfigHolder: io.zaltabex.domain.model.project.deployment.DeploymentConfigHolder = io.zaltabex.domain.model.project.deployment.DeploymentConfigHolder(),
    var collaboratorHolder: io.zaltabex.domain.model.project.collaboration.CollaboratorHolder = io.zaltabex.domain.model.project.collaboration.CollaboratorHolder(),
    val apiHolder: io.zaltabex.domain.model.apieditor.ApiHolder = io.zaltabex.domain.model.apieditor.ApiHolder(),
    val themeHolder: io.zaltabex.domain.model.project.theme.ThemeHolder = io.zaltabex.domain.model.project.theme.ThemeHolder(),
) {
    // The generated app, as AppRunner writes it (path relative to the app folder to text; copy
    // instructions map a file on this device to its path in the app). See ProjectCodeGenerator.
    fun generateCode(): Map<String, String> = io.zaltabex.domain.codegen.ProjectCodeGenerator(this).generateCode()

    // Every asset comes from this device's copies, so only the per-user instructions list files.
    fun generateCopyInstructions(): Map<String, String> = emptyMap()

    fun generateCopyLocalFileInstructions(userId: String): Map<String, String> = io.zaltabex.domain.codegen.ProjectCodeGenerator(this).generateCopyLocalFileInstructions(userId)

    fun generateWriteFileInstructions(): Map<String, String> = io.zaltabex.domain.codegen.ProjectCodeGenerator(this).generateWriteFileInstructions()

    /** Every stored asset of the project (images, icons, Lottie animations). */
    val assetFiles: List<io.zaltabex.platform.cloud.storage.BlobInfoWrapper> get() = assetHolder.images + assetHolder.icons + assetHolder.lottieAnimations
}

/** The project's screens, in order. */
@Serializable
data class ScreenHolder(
    @Serializable(with = io.zaltabex.json.StateListSerializer::class)
    val screens: MutableList<Screen> = androidx.compose.runtime.mutableStateListOf(Screen(name = "Home", isDefault = androidx.compose.runtime.mutableStateOf(true))),
    @Serializable(with = io.zaltabex.json.MutableStateSerializer::class)
    val loginScreenId: androidx.compose.runtime.MutableState<String?> = androidx.compose.runtime.mutableStateOf(null),
    var pendingDestinationContext: io.zaltabex.domain.model.project.issue.DestinationContext? = null,
    var pendingDestination: io.zaltabex.domain.model.project.issue.NavigatableDestination? = null,
) {
    fun addScreen(name: String, screen: Screen) {
        screens.add(screen.copy(name = name))
    }

    fun deleteScreen(screen: Screen) {
        screens.remove(screen)
    }

    /** The screen open in the UI builder: the selected one, else the first. */
    fun currentEditable(): Screen = screens.firstOrNull { it.isSelected.value } ?: screens.first()

    /** Makes [screen] the one open in the UI builder. */
    fun selectScreen(screen: Screen) {
        screens.forEach { it.isSelected.value = it.id == screen.id }
    }
}
