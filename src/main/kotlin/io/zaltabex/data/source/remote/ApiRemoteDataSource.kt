/*
 * Turns an API definition into one HTTP request and emits the response body parsed as JSON.
 * makeApiCall builds a cold flow: nothing is sent until it is collected, and each collection sends
 * a fresh request through the same client. Headers and query parameters take their values through
 * valueOf. The JSON body takes its values from the definition's parameter list. So the test values
 * stored there are what the request carries.
 */
package io.zaltabex.data.source.remote

import io.zaltabex.domain.model.apieditor.ApiDefinition
import io.zaltabex.domain.model.apieditor.ApiProperty
import io.zaltabex.domain.model.apieditor.Authorization
import io.zaltabex.domain.model.apieditor.Method
import io.zaltabex.domain.model.apieditor.RequestBody
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * By default the client uses the CIO engine with JSON content negotiation and lenient parsing; a
 * caller may pass its own client instead.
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
    fun makeApiCall(apiDefinition: ApiDefinition): Flow<JsonElement> = flow {
        val response = client.request {
            url(apiDefinition.url)
            // This when is an expression with no else, so it must cover every Method value and a
            // new value will not compile until it gets a case here.
            method = when(apiDefinition.method) {
                Method.Get -> HttpMethod.Get
                Method.Post -> HttpMethod.Post
                Method.Put -> HttpMethod.Put
                Method.Delete -> HttpMethod.Delete
                Method.Patch -> HttpMethod.Patch
            }
            headers {
                // Rows whose name is still blank are not sent.
                apiDefinition.headers.filter { it.first.isNotBlank() }.forEach {
                    // append adds rather than replaces, so two rows with the same name both send
                    // their values.
                    append(it.first, apiDefinition.valueOf(it.second))
                }

                // Only basic auth adds a header, and only when makeAuthorizationHeader returns
                // non-null; any other authorization adds nothing.
                when (val authorization = apiDefinition.authorization) {
                    is Authorization.BasicAuth -> {
                        authorization.makeAuthorizationHeader()?.let {
                            append(HttpHeaders.Authorization, it)
                        }
                    }
                }
            }

            url {
                // Blank names are skipped as for headers, and repeated names are appended, so each
                // occurrence is sent.
                apiDefinition.queryParameters.filter { it.first.isNotBlank() }.forEach {
                    parameters.append(it.first, apiDefinition.valueOf(it.second))
                }
            }

            // POST, PUT and PATCH send their JSON body, each "{{name}}" replaced by the test value
            // of parameter "name", escaped for a JSON string.
            val body = apiDefinition.body
            if (body is RequestBody.JsonBody && apiDefinition.method in listOf(Method.Post, Method.Put, Method.Patch)) {
                // Example: with body {"q":"{{term}}"} and parameter term holding a"b,
                // JsonPrimitive gives "a\"b", the outer quotes are stripped, and the body becomes
                // {"q":"a\"b"}. Placeholders naming no parameter stay in the text as written.
                val json = apiDefinition.parameters.fold(body.json) { text, parameter ->
                    text.replace("{{${parameter.name}}}", JsonPrimitive(parameter.defaultValue).toString().removeSurrounding("\""))
                }
                setBody(TextContent(json, ContentType.Application.Json))
            }
        }

        // The whole body is read as text first; if it is not valid JSON, parseToJsonElement throws
        // and the flow fails before emitting.
        val json = Json.parseToJsonElement(response.bodyAsText())

        // Exactly one element is emitted per collection.
        emit(
            json
        )
    }

    // A parameter sends the test value it has in the definition's parameter list.
    private fun ApiDefinition.valueOf(property: ApiProperty): String =
        (property as? ApiProperty.StringParameter)?.let { p -> parameters.find { it.name == p.name }?.defaultValue }
            ?: property.asStringValue()
}
