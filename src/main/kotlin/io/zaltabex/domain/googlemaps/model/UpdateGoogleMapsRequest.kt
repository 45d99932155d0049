/*
 * Models a change to one platform's Google Maps API key, each subtype pairing the target project
 * with its new key.
 */
package io.zaltabex.domain.googlemaps.model

import io.zaltabex.domain.model.project.Project

sealed class UpdateGoogleMapsRequest {

    abstract val project: Project

    data class AndroidApiKey(override val project: Project, val key: String) : UpdateGoogleMapsRequest()
    data class IosApiKey(override val project: Project, val key: String) : UpdateGoogleMapsRequest()
    data class WebApiKey(override val project: Project, val key: String) : UpdateGoogleMapsRequest()

}
