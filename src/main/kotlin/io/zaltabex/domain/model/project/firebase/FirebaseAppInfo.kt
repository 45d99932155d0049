package io.zaltabex.domain.model.project.firebase

import io.zaltabex.platform.domain.firebase.model.WebAppWrapper
import io.zaltabex.platform.domain.firebase.model.management.AndroidAppWrapper
import io.zaltabex.platform.domain.firebase.model.management.IosAppWrapper
import kotlinx.serialization.Serializable

/** How far the project is connected to its Firebase project. */
@Serializable
enum class FirebaseConnectedStatus {
    NotConnected,

    /** The Firebase project is set but not every app (Android, iOS, web) is registered. */
    PartiallyConnected,
    Connected,
}

/** The project's Firebase project and the apps registered in it. */
@Serializable
data class FirebaseAppInfo(
    val firebaseProjectId: String? = null,
    val connectedStatus: FirebaseConnectedStatus = FirebaseConnectedStatus.NotConnected,
    val androidApp: AndroidAppWrapper? = null,
    val iOSApp: IosAppWrapper? = null,
    val webApp: WebAppWrapper? = null,
    val firestoreCollections: MutableList<FirestoreCollection> = mutableListOf(),
) {
    companion object {
        /** Name the Android and iOS apps are registered under. */
        fun defaultAppDisplayName(projectName: String): String = projectName.ifBlank { "ZaltaBex app" }

        /** Name the web app is registered under, and found again by. */
        fun defaultWebAppDisplayName(projectName: String): String = "${defaultAppDisplayName(projectName)} (web)"
    }
}

@Serializable
class FirebaseAppInfoHolder(var firebaseAppInfo: FirebaseAppInfo = FirebaseAppInfo())
