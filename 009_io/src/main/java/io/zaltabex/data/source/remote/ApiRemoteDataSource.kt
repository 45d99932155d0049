package io.zaltabex.data.source.remote

import io.zaltabex.domain.model.apieditor.ApiDefinition
import io.zaltabex.domain.model.apieditor.Authorization
import io.zaltabex.domain.model.apieditor.Method
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * If no client is passed, each instance builds its own CIO client.
 */
class ApiRemoteDataSource constructor(
    private val client: HttpClient = HttpClient(CIO) {
        install(ContentNegotiation) {
            json(
                Json {
                    prettyPrint = true
                    isLenient = true
                }
            )
        }
    }
) {
    // The flow is cold: every collection sends a fresh request and emits exactly one element.
    fun makeApiCall(apiDefinition: ApiDefinition): Flow<JsonElement> = flow {
        val response = client.request {
            url(apiDefinition.url)
            method = when(apiDefinition.method) {
                Method.Get -> HttpMethod.Get
                Method.Post -> HttpMethod.Post
                Method.Put -> HttpMethod.Put
                Method.Delete -> HttpMethod.Delete
                Method.Patch -> HttpMethod.Patch
            }
            headers {
                apiDefinition.headers.forEach {
                    // append adds values, so a repeated header name is sent with several values.
                    append(it.first, it.second.asStringValue())
                }

                when (val authorization = apiDefinition.authorization) {
                    is Authorization.BasicAuth -> {
                        // A null header value means no Authorization header is sent.
                        authorization.makeAuthorizationHeader()?.let {
                            append(HttpHeaders.Authorization, it)
                        }
                    }
                }
            }

            url {
                apiDefinition.queryParameters.forEach {
                    // Repeated keys become repeated query parameters, for example "?a=1&a=2".
                    parameters.append(it.first, it.second.asStringValue())
                }
            }
        }

        // This uses the default Json instance, not the lenient one installed above. A body that is
        // not valid JSON throws here, and the error propagates to the collector.
        val json = Json.parseToJsonElement(response.bodyAsText())

        emit(
            json
        )
    }
}
