/*
 * Sends the two project calls, a paged GET listing and a POST creation, through the given Ktor
 * client and decodes each reply with Ktorfit's converter helper. Each method builds a
 * request-configuring lambda, captures the expected reply type and passes both to suspendRequest.
 * The trailing non-null assertion turns a null conversion result into an exception.
 */
package io.zaltabex.data.source.firebase.remote

import androidx.compose.runtime.internal.StabilityInferred

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

import io.zaltabex.domain.firebase.model.FirebaseOperation
import io.zaltabex.domain.firebase.model.ListProjectsResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@StabilityInferred(parameters = 0)
public class _GcpProjectRemoteDataSourceImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : GcpProjectRemoteDataSource {
  public override suspend fun listProjects(url: String, pageSize: Int): ListProjectsResponse {
    val _extension: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("GET")
      url {
        // A plain prefix test: any url not starting with "http" is treated as relative, so
        // "v1/projects" becomes _baseUrl + "v1/projects", while a full address is used unchanged.
        if(!url.startsWith("http"))
        takeFrom(_baseUrl + url) else takeFrom(url)
      }
      parameter("pageSize", "$pageSize")
    }

    val _typeInfo = typeInfo<ListProjectsResponse>()
    return _helper.suspendRequest<ListProjectsResponse>(_httpClient, _extension, _typeInfo)!! }

  public override suspend fun createProject(url: String,
      request: CreateProjectRequest): FirebaseOperation {
    val _extension: HttpRequestBuilder.() -> Unit = {
      this.method = HttpMethod.parse("POST")
      url {
        // Same resolution rule as listProjects.
        if(!url.startsWith("http")) takeFrom(_baseUrl + url) else takeFrom(url)
      }
      setBody(request)
      headers { append("Content-Type", "application/json") }
    }

    val _typeInfo = typeInfo<FirebaseOperation>()
    return _helper.suspendRequest<FirebaseOperation>(_httpClient, _extension, _typeInfo)!! }
}

/**
 * Lets callers build the implementation straight from a configured Ktorfit instance.
 */
public fun Ktorfit.createGcpProjectRemoteDataSource(): GcpProjectRemoteDataSource =
    _GcpProjectRemoteDataSourceImpl(baseUrl, httpClient, KtorfitConverterHelper(this))
