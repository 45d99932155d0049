/*
 * Applies one preference change by setting the matching project field in place. It then saves the
 * project through the project update use case and rethrows any save error.
 */
package io.zaltabex.domain.preferences.usecases

import io.zaltabex.domain.Resource
import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.preferences.model.UpdatePreferencesRequest
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.model.UpdateProjectRequest

import kotlinx.coroutines.flow.first

class UpdatePreferencesUseCase(
    private val updateProject: UpdateProjectUseCase
) : UseCaseIn<UpdatePreferencesRequest>() {

    override val block: suspend (UpdatePreferencesRequest) -> Unit = { req ->
        when (req) {
            is UpdatePreferencesRequest.AppName -> {
                // The project is changed before it is saved, so it keeps the new value even if the
                // save fails.
                req.project.name = req.name
            }
            is UpdatePreferencesRequest.PackageName -> {
                req.project.packageName = req.name
            }
            is UpdatePreferencesRequest.LoginScreen -> {
                req.project.screenHolder.loginScreenId.value = req.screenId
            }
        }

        val result = updateProject(
            UpdateProjectRequest(req.project)
        ).first()

        if (result is Resource.Error) {
            // Only the first emitted result is checked; an error there is rethrown as its
            // exception.
            throw result.exception
        }
    }
}
