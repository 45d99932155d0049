/*
 * Implements the domain's API-call repository by handing each definition straight to the remote
 * data source and returning its flow unchanged, so the request runs when collected.
 */
package io.zaltabex.data.repository

import io.zaltabex.data.source.remote.ApiRemoteDataSource
import io.zaltabex.domain.apicall.interfaces.ApiCallRepository
import io.zaltabex.domain.model.apieditor.ApiDefinition
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonElement

class ApiCallRepositoryImpl constructor(
    private val remoteDataSource: ApiRemoteDataSource
) : ApiCallRepository {
    override fun makeApiCall(apiDefinition: ApiDefinition): Flow<JsonElement> {
        return remoteDataSource.makeApiCall(apiDefinition)
    }
}
