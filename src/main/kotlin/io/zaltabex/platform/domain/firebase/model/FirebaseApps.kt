package io.zaltabex.platform.domain.firebase.model

import kotlinx.serialization.Serializable
import java.util.Base64

/** Body of a Firebase Management "create Android app" call. */
@Serializable
data class AndroidAppRequest(
    val packageName: String,
    val displayName: String,
)

/** Body of a Firebase Management "create iOS app" call. */
@Serializable
data class IosAppRequest(
    val bundleId: String,
    val displayName: String,
)

/** Body of a Firebase Management "create web app" call. */
@Serializable
data class WebAppRequest(
    val displayName: String,
)

/** The long-running operation an app creation starts. */
@Serializable
data class OperationResponse(
    val name: String = "",
    val done: Boolean = false,
)

/** An app's config file (google-services.json / GoogleService-Info.plist), its contents in Base64. */
@Serializable
data class AppConfig(
    val configFilename: String = "",
    val configFileContents: String = "",
) {
    fun decodeFileContents(): String = Base64.getDecoder().decode(configFileContents).decodeToString()
}

/** An Android app registered in a Firebase project. */
@Serializable
data class AndroidApp(
    val name: String = "",
    val appId: String = "",
    val displayName: String = "",
    val projectId: String = "",
    val packageName: String = "",
)

/** An iOS app registered in a Firebase project. */
@Serializable
data class IosApp(
    val name: String = "",
    val appId: String = "",
    val displayName: String = "",
    val projectId: String = "",
    val bundleId: String = "",
)

/** A web app registered in a Firebase project. */
@Serializable
data class WebApp(
    val name: String = "",
    val appId: String = "",
    val displayName: String = "",
    val projectId: String = "",
)

@Serializable
data class ListAndroidAppsResponse(val apps: List<AndroidApp>? = null)

@Serializable
data class ListIosAppsResponse(val apps: List<IosApp>? = null)

@Serializable
data class ListWebAppsResponse(val apps: List<WebApp>? = null)

/** A connected web app and its Firebase config (JSON). */
@Serializable
data class WebAppWrapper(
    val metadata: WebApp,
    val config: String,
)
