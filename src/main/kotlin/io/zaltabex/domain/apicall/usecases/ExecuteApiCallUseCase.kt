/*
 * Runs an API call through the repository after rejecting a blank URL, and returns the last JSON
 * element the response flow emits.
 */
package io.zaltabex.domain.apicall.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.apicall.interfaces.ApiCallRepository
import io.zaltabex.domain.model.apieditor.ApiDefinition
import kotlinx.serialization.json.JsonElement

open class ExecuteApiCallUseCase(
    private val repository: ApiCallRepository,
) : UseCaseInOut<ApiDefinition, JsonElement>() {

    /**
     * A blank URL fails at require with IllegalArgumentException, and a flow that completes empty
     * leaves result null and throws IllegalStateException.
     */
    override val block: suspend (ApiDefinition) -> JsonElement
        get() = { apiDefinition: ApiDefinition ->
            // Validate request data
            require(apiDefinition.url.isNotBlank()) {
                "API URL must not be blank."
            }

            // Collect result
            var result: JsonElement? = null
            repository.makeApiCall(
                apiDefinition = apiDefinition,
            ).collect {
                // Each emission overwrites the previous one, so with two emissions only the second
                // is returned.
                result = it
            }

            // Return last emitted result or throw error
            result ?: throw IllegalStateException("No response received from API.")
        }

}
