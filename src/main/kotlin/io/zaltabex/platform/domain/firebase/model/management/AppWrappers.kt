package io.zaltabex.platform.domain.firebase.model.management

import io.zaltabex.platform.domain.firebase.model.AndroidApp
import io.zaltabex.platform.domain.firebase.model.IosApp
import kotlinx.serialization.Serializable

/** A connected Android app and its google-services.json. */
@Serializable
data class AndroidAppWrapper(
    val metadata: AndroidApp,
    val configString: String,
)

/** A connected iOS app and its GoogleService-Info.plist. */
@Serializable
data class IosAppWrapper(
    val metadata: IosApp,
    val configString: String,
)
