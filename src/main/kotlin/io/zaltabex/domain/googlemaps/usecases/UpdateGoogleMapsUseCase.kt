/*
 * Applies one Google Maps key change to a project, then saves the whole project through the
 * project update use case and raises any reported failure as an exception.
 */
package io.zaltabex.domain.googlemaps.usecases

import io.zaltabex.domain.Resource
import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.googlemaps.model.UpdateGoogleMapsRequest
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.model.UpdateProjectRequest
import kotlinx.coroutines.flow.first

class UpdateGoogleMapsUseCase(
    private val updateProject: UpdateProjectUseCase
) : UseCaseIn<UpdateGoogleMapsRequest>() {

    /**
     * Assigns a copy of the key set with only the matching platform's key replaced, leaving the
     * other two keys as they were, onto the passed Project itself; only the first value the update
     * flow emits is checked, and a Resource.Error there is thrown as its exception.
     */
    override val block: suspend (UpdateGoogleMapsRequest) -> Unit = { req ->

        when (req) {
            is UpdateGoogleMapsRequest.AndroidApiKey -> req.project.googleMapsApiKeys =
                req.project.googleMapsApiKeys.copy(androidApiKey = req.key)
            is UpdateGoogleMapsRequest.IosApiKey -> req.project.googleMapsApiKeys =
                req.project.googleMapsApiKeys.copy(iosApiKey = req.key)
            is UpdateGoogleMapsRequest.WebApiKey -> req.project.googleMapsApiKeys =
                req.project.googleMapsApiKeys.copy(webApiKey = req.key)
        }

        val result = updateProject(UpdateProjectRequest(req.project)).first()

        if (result is Resource.Error) throw result.exception

    }

}
