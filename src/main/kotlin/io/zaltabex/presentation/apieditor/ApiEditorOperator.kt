/*
 * Handles editor commands that create, list and delete API definitions stored in a project's
 * apiHolder. Adding parses the method text and splits a comma-separated parameter string. It
 * places those names in a JSON body template or as query parameters, depending on the method, then
 * appends a definition whose name is checked against existing ones. Listing renders a summary of
 * every definition as YAML, and deleting removes by id. Add and delete report outcomes through an
 * EventResult's error messages; add also catches exceptions instead of rethrowing.
 */
package io.zaltabex.presentation.apieditor

import io.zaltabex.data.serialization.yamlDefaultSerializer
import io.zaltabex.domain.model.apieditor.ApiDefinition
import io.zaltabex.domain.model.apieditor.ApiProperty
import io.zaltabex.domain.model.apieditor.JsonWithJsonPath
import io.zaltabex.domain.model.apieditor.Method
import io.zaltabex.domain.model.apieditor.RequestBody
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.util.generateUniqueName
import io.zaltabex.logger.DBLogger
import io.zaltabex.override.mutableStateListEqualsOverrideOf
import io.zaltabex.presentation.view.common.EventResult
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class ApiEditorOperator {
    fun onAddApiDefinition(
        project: Project,
        name: String,
        method: String,
        url: String,
        dynamicParams: String,
        exampleResponseJson: String
    ): EventResult {
        val result = EventResult()
        try {
            val apiMethod = parseMethod(method)
            // Example: " id, ,name " becomes ["id", "", "name"] after trimming, and dropping
            // blanks leaves ["id", "name"]. An empty input yields no names.
            val paramNames = dynamicParams.split(",")
                .map { it.trim() }
                .filter { it.isNotBlank() }

            // Every name becomes a string parameter whatever the method, so this list is filled
            // even when the names also go into the body.
            val parameters = mutableStateListEqualsOverrideOf<ApiProperty.StringParameter>()
            paramNames.forEach { paramName ->
                parameters.add(
                    ApiProperty.StringParameter(name = paramName)
                )
            }

            // Methods with a body get the params as a "{{param}}" JSON template; others get them as query parameters
            val body = if (supportsBody(apiMethod) && paramNames.isNotEmpty()) {
                // For POST with names id and name, the body is {"id":"{{id}}","name":"{{name}}"}.
                val jsonBody = JsonObject(paramNames.associate { it to JsonPrimitive("{{$it}}") })
                RequestBody.JsonBody(jsonBody.toString())
            } else {
                RequestBody.None
            }

            // This is the exact complement of the body condition, so the names land in either the
            // body or the query list, never both. With no names, both stay empty.
            val queryParameters = if (!supportsBody(apiMethod) && paramNames.isNotEmpty()) {
                paramNames.map { paramName ->
                    paramName to ApiProperty.StringParameter(name = paramName)
                }
            } else {
                emptyList()
            }

            val exampleResponse = if (exampleResponseJson.isNotBlank()) {
                // Invalid JSON is swallowed here and leaves the definition without an example
                // response, rather than failing the whole add.
                runCatching {
                    JsonWithJsonPath(
                        jsonPath = "",
                        json = Json.parseToJsonElement(exampleResponseJson)
                    )
                }.getOrNull()
            } else {
                null
            }

            // The requested name is passed with the set of current definition names, so a clash
            // with an existing definition can be resolved before storing.
            val apiDefinition = ApiDefinition(
                name = generateUniqueName(name, project.apiHolder.apiDefinitions.map { it.name }.toSet()),
                method = apiMethod,
                url = url.trim(),
                parameters = parameters,
                queryParameters = queryParameters,
                exampleJsonResponse = exampleResponse,
                body = body
            )
            project.apiHolder.apiDefinitions.add(apiDefinition)

            // The reported URL is trimmed the same way as the stored one.
            result.result = "API '${apiDefinition.name}' created with id=${apiDefinition.id}. " +
                    "Method=${apiMethod.name}, URL=${url.trim()}, params=[${paramNames.joinToString()}]."
        } catch (e: Exception) {
            DBLogger.e(e) { "Error adding API definition" }
            result.errorMessages.add("Failed to add API definition: ${e.message}")
        }
        return result
    }

    fun onListApiDefinitions(project: Project): String {
        val items = project.apiHolder.apiDefinitions.map { api ->
            mapOf(
                "id" to api.id,
                "name" to api.name,
                "method" to api.method.name,
                "url" to api.url,
                "params" to api.parameters.map { it.name },
                "hasExampleResponse" to (api.exampleJsonResponse != null)
            )
        }
        return yamlDefaultSerializer.encodeToString<List<Map<String, Any>>>(items)
    }

    fun onDeleteApiDefinition(project: Project, apiId: String): EventResult {
        val result = EventResult()
        // Every definition with a matching id is removed. The result is false only when none
        // matched.
        val removed = project.apiHolder.apiDefinitions.removeAll { it.id == apiId }
        if (!removed) {
            result.errorMessages.add("API with id=$apiId not found.")
        }
        return result
    }

    private fun parseMethod(method: String): Method {
        // Matching ignores case and surrounding whitespace. Unrecognized text such as "HEAD" falls
        // back to Get rather than failing.
        return when (method.trim().lowercase()) {
            "get" -> Method.Get
            "post" -> Method.Post
            "put" -> Method.Put
            "patch" -> Method.Patch
            "delete" -> Method.Delete
            else -> Method.Get
        }
    }

    private fun supportsBody(method: Method): Boolean {
        // Only Post, Put and Patch carry a body. Get and Delete receive their names as query
        // parameters instead.
        return method == Method.Post || method == Method.Put || method == Method.Patch
    }
}
