/*
 * Implements GitRemoteDataSource by turning each call into a Ktor HTTP request and handing it to
 * KtorfitConverterHelper.suspendRequest, which runs it on the shared HttpClient and converts the
 * response to the type given by typeInfo. Every method follows the same path: set the HTTP method,
 * resolve the URL against _baseUrl, attach query parameters, headers or a form body, then assert
 * the converted result with !!. A null result therefore reaches the caller as a
 * NullPointerException. GitHub and GitLab each get a device-flow start, a token poll, a user
 * lookup and a repository listing.
 */
package io.zaltabex.data.git.source.remote

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.zaltabex.domain.git.model.DeviceCodeResponse
import io.zaltabex.domain.git.model.GitHubRepo
import io.zaltabex.domain.git.model.GitHubUser
import io.zaltabex.domain.git.model.GitLabRepo
import io.zaltabex.domain.git.model.GitLabUser
import io.zaltabex.domain.git.model.TokenResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.ParametersBuilder
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * The base URL, client and converter helper are fixed at construction and read by every request;
 * nothing else is stored, so calls do not depend on one another's order.
 */
class _GitRemoteDataSourceImpl(
    private val _baseUrl: String,
    private val _httpClient: HttpClient,
    private val _helper: KtorfitConverterHelper
) : GitRemoteDataSource {
    /**
     * Sends the GitHub device-code request as a POST whose client_id and scope travel in the query
     * string rather than in a body.
     */
    override suspend fun startGitHubDeviceFlow(
        url: String,
        clientId: String,
        scope: String,
    ): DeviceCodeResponse = _helper.suspendRequest(_httpClient, {
        method = HttpMethod.parse("POST")
        url {
            // Absolute urls are used as they are, relative ones are prefixed with the base url
            val builder = this
            val baseUrl = _baseUrl
            var baseUrl1: String? = baseUrl
            // This is a plain prefix test, so both http and https URLs skip the base. For example,
            // a base of "base/" and a url of "user" give "base/user", while a url starting with
            // "https" is used unchanged.
            if (url.startsWith("http")) {
                baseUrl1 = null
            }
            // Concatenation inserts no separator, so the base must end with a slash or the
            // relative url must start with one; takeFrom then fills the builder from the joined
            // string.
            builder.takeFrom((baseUrl1 ?: "") + url)
        }
        // Each argument is added as a query parameter under the name GitHub expects, converted to
        // text with toString.
        if(clientId!=null) {
                                parameter("client_id", clientId.toString())
                            }
                            if(scope!=null) {
                                parameter("scope", scope.toString())
                            }
    }, typeInfo<DeviceCodeResponse>())!!

    /**
     * Polls for the GitHub access token; as in the start call, all three values go in the query
     * string. Each call makes one request, so any repeated polling is left to the caller.
     */
    override suspend fun pollGitHubToken(
        url: String,
        clientId: String,
        deviceCode: String,
        grantType: String,
    ): TokenResponse = _helper.suspendRequest(_httpClient, {
        method = HttpMethod.parse("POST")
        url {
            val builder = this
            val baseUrl = _baseUrl
            var baseUrl1: String? = baseUrl
            if (url.startsWith("http")) {
                baseUrl1 = null
            }
            builder.takeFrom((baseUrl1 ?: "") + url)
        }
        if(clientId!=null) {
                                parameter("client_id", clientId.toString())
                            }
                            if(deviceCode!=null) {
                                parameter("device_code", deviceCode.toString())
                            }
                            if(grantType!=null) {
                                parameter("grant_type", grantType.toString())
                            }
    }, typeInfo<TokenResponse>())!!

    /**
     * Fetches the signed-in GitHub user. The authorization value is sent exactly as given, so any
     * scheme prefix must already be part of it.
     */
    override suspend fun getGitHubUser(
        url: String,
        authorization: String,
        accept: String,
    ): GitHubUser = _helper.suspendRequest(_httpClient, {
        method = HttpMethod.parse("GET")
        url {
            val builder = this
            val baseUrl = _baseUrl
            var baseUrl1: String? = baseUrl
            if (url.startsWith("http")) {
                baseUrl1 = null
            }
            builder.takeFrom((baseUrl1 ?: "") + url)
        }
        headers {
            this.append("Authorization", authorization)
            this.append("Accept", accept)
        }
    }, typeInfo<GitHubUser>())!!

    /**
     * Uses the same request shape as getGitHubUser, but the response is converted as a
     * List<GitHubRepo> instead of a single object.
     */
    override suspend fun getGitHubRepositories(
        url: String,
        authorization: String,
        accept: String,
    ): List<GitHubRepo> = _helper.suspendRequest(_httpClient, {
        method = HttpMethod.parse("GET")
        url {
            val builder = this
            val baseUrl = _baseUrl
            var baseUrl1: String? = baseUrl
            if (url.startsWith("http")) {
                baseUrl1 = null
            }
            builder.takeFrom((baseUrl1 ?: "") + url)
        }
        headers {
            this.append("Authorization", authorization)
            this.append("Accept", accept)
        }
    }, typeInfo<List<GitHubRepo>>())!!

    /**
     * Starts the GitLab device flow. Unlike the GitHub variant, the values go in a URL-encoded
     * form body and include the client secret.
     */
    override suspend fun startGitLabDeviceFlow(
        url: String,
        clientId: String,
        clientSecret: String,
        scope: String,
    ): DeviceCodeResponse = _helper.suspendRequest(_httpClient, {
        method = HttpMethod.parse("POST")
        url {
            val builder = this
            val baseUrl = _baseUrl
            var baseUrl1: String? = baseUrl
            if (url.startsWith("http")) {
                baseUrl1 = null
            }
            builder.takeFrom((baseUrl1 ?: "") + url)
        }
        headers {
            this.append("Content-Type", "application/x-www-form-urlencoded")
        }
        // FormDataContent encodes the built parameters as name=value pairs joined by &, matching
        // the form content type set just above.
        setBody(FormDataContent(ParametersBuilder().apply {
            if(clientId!=null) {
                this.append("client_id", clientId.toString())
            }
            if(clientSecret!=null) {
                this.append("client_secret", clientSecret.toString())
            }
            if(scope!=null) {
                this.append("scope", scope.toString())
            }
        }.build()))
    }, typeInfo<DeviceCodeResponse>())!!

    /**
     * Polls for the GitLab token with the same form-body layout as startGitLabDeviceFlow, adding
     * device_code and grant_type.
     */
    override suspend fun pollGitLabToken(
        url: String,
        clientId: String,
        clientSecret: String,
        deviceCode: String,
        grantType: String,
    ): TokenResponse = _helper.suspendRequest(_httpClient, {
        method = HttpMethod.parse("POST")
        url {
            val builder = this
            val baseUrl = _baseUrl
            var baseUrl1: String? = baseUrl
            if (url.startsWith("http")) {
                baseUrl1 = null
            }
            builder.takeFrom((baseUrl1 ?: "") + url)
        }
        headers {
            this.append("Content-Type", "application/x-www-form-urlencoded")
        }
        // Parameters are appended in this order, so the encoded body lists client_id,
        // client_secret, device_code and then grant_type.
        setBody(FormDataContent(ParametersBuilder().apply {
            if(clientId!=null) {
                this.append("client_id", clientId.toString())
            }
            if(clientSecret!=null) {
                this.append("client_secret", clientSecret.toString())
            }
            if(deviceCode!=null) {
                this.append("device_code", deviceCode.toString())
            }
            if(grantType!=null) {
                this.append("grant_type", grantType.toString())
            }
        }.build()))
    }, typeInfo<TokenResponse>())!!

    /**
     * Unlike the GitHub lookups, this request adds no Accept header; only Authorization is sent.
     */
    override suspend fun getGitLabUser(url: String, authorization: String): GitLabUser =
        _helper.suspendRequest(_httpClient, {
            method = HttpMethod.parse("GET")
            url {
                val builder = this
                val baseUrl = _baseUrl
                var baseUrl1: String? = baseUrl
                if (url.startsWith("http")) {
                    baseUrl1 = null
                }
                builder.takeFrom((baseUrl1 ?: "") + url)
            }
            headers {
                this.append("Authorization", authorization)
            }
        }, typeInfo<GitLabUser>())!!

    /**
     * Lists GitLab repositories with the same single Authorization header and converts the
     * response as a List<GitLabRepo>.
     */
    override suspend fun getGitLabRepositories(
        url: String,
        authorization: String,
    ): List<GitLabRepo> = _helper.suspendRequest(_httpClient, {
        method = HttpMethod.parse("GET")
        url {
            val builder = this
            val baseUrl = _baseUrl
            var baseUrl1: String? = baseUrl
            if (url.startsWith("http")) {
                baseUrl1 = null
            }
            builder.takeFrom((baseUrl1 ?: "") + url)
        }
        headers {
            this.append("Authorization", authorization)
        }
    }, typeInfo<List<GitLabRepo>>())!!
}
