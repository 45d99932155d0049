package io.zaltabex.domain.model.project.googlemaps

import kotlinx.serialization.Serializable

/** The Google Maps API key of each platform the generated app runs on; "" when none is set. */
@Serializable
data class GoogleMapsApiKeys(
    val androidApiKey: String = "",
    val iosApiKey: String = "",
    val webApiKey: String = "",
)
