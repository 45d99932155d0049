package io.zaltabex.domain.model.apieditor

import io.zaltabex.domain.util.asVariableName
import io.zaltabex.json.StateListSerializer
import io.zaltabex.override.mutableStateListEqualsOverrideOf
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * One REST API the app calls: [method] on [url] with [headers], [queryParameters], [body] and
 * [authorization]. [parameters] are the values the app passes in at each call (`{{name}}` in the
 * body); [exampleJsonResponse] is a response picked in the editor, from which the response data
 * types are made.
 */
@Serializable
data class ApiDefinition(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "api",
    val method: Method = Method.Get,
    val url: String = "",
    val headers: List<Pair<String, ApiProperty>> = emptyList(),
    val queryParameters: List<Pair<String, ApiProperty>> = emptyList(),
    val parameters: List<ApiProperty.StringParameter> = emptyList(),
    val body: RequestBody = RequestBody.None,
    val authorization: Authorization = Authorization.BasicAuth(),
    val exampleJsonResponse: JsonWithJsonPath? = null,
) {
    /** The class name of the response's root data type: "get users" gives "GetUsersResponse". */
    fun responseDataClassName(): String =
        name.asVariableName().split("_").filter { it.isNotEmpty() }
            .joinToString("") { part -> part.replaceFirstChar { it.uppercase() } } + "Response"
}

/** The project's API definitions, in order; a snapshot state list, so the API editor redraws on change. */
@Serializable
class ApiHolder(
    @Serializable(with = StateListSerializer::class)
    val apiDefinitions: MutableList<ApiDefinition> = mutableStateListEqualsOverrideOf(),
)

@Serializable
enum class Method { Get, Post, Put, Delete, Patch }

/** A value sent in a header or a query parameter. */
@Serializable
sealed interface ApiProperty {
    /** The text sent in the request. */
    fun asStringValue(): String

    /** A fixed text. */
    @Serializable
    data class Fixed(val value: String = "") : ApiProperty {
        override fun asStringValue(): String = value
    }

    /**
     * A value the app passes in at each call, named [name]; the editor's test call sends
     * [defaultValue].
     */
    @Serializable
    data class StringParameter(val name: String, val defaultValue: String = "") : ApiProperty {
        override fun asStringValue(): String = defaultValue
    }
}

/** How the request is authorised. */
@Serializable
sealed interface Authorization {
    /** HTTP basic authentication; none when both [username] and [password] are empty. */
    @Serializable
    data class BasicAuth(val username: String = "", val password: String = "") : Authorization {
        fun makeAuthorizationHeader(): String? =
            if (username.isEmpty() && password.isEmpty()) {
                null
            } else {
                "Basic " + java.util.Base64.getEncoder().encodeToString("$username:$password".toByteArray())
            }
    }
}

/** The body of a POST, PUT or PATCH request. */
@Serializable
sealed interface RequestBody {
    /** JSON text; `{{name}}` stands for the value of the parameter `name`. */
    @Serializable
    data class JsonBody(val json: String) : RequestBody

    @Serializable
    data object None : RequestBody
}
