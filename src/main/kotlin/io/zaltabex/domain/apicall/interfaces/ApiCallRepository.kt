/*
 * Contract for running an API definition, delivering its JSON responses as a flow.
 */
package io.zaltabex.domain.apicall.interfaces

import io.zaltabex.domain.model.apieditor.ApiDefinition
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonElement

interface ApiCallRepository {

    fun makeApiCall(apiDefinition: ApiDefinition): Flow<JsonElement>

}
