/*
 * Sends Firebase project requests over a Ktor HttpClient. Each method builds a lambda that sets
 * the HTTP method and URL, then hands it to the shared KtorfitConverterHelper, which runs it and
 * converts the response into the declared return type. Only listProjects adds a query parameter,
 * and addFirebase is the only POST, sent with no body.
 */
package io.zaltabex.data.source.firebase.remote

import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.zaltabex.domain.firebase.model.FirebaseOperation
import io.zaltabex.domain.firebase.model.FirebaseProject
import io.zaltabex.domain.firebase.model.ListFirebaseProjectsResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

@Suppress("RedundantSuspendModifier", "RedundantVisibilityModifier", "UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER", "UNUSED_PARAMETER", "UNUSED_VARIABLE")
public class _FirebaseProjectRemoteDataSourceImpl(private val _baseUrl: String, private val _httpClient: HttpClient, private val _helper: KtorfitConverterHelper) : FirebaseProjectRemoteDataSource  {

  public override suspend fun listProjects(url: String, pageSize: Int): ListFirebaseProjectsResponse {
    val _requestBuilder = {
          _requestBuilder: HttpRequestBuilder ->
          _requestBuilder.method = HttpMethod.parse(method="GET")
          _requestBuilder.url {
              takeFrom("${_baseUrl.takeIf { !(url.startsWith(prefix="http")) } ?: ""}${url}")
              // This runs after takeFrom, so pageSize is appended to whatever query the URL string
              // already carries; for example, 20 becomes pageSize=20.
              _requestBuilder.parameter(key ="pageSize", value = pageSize.toString())
          }
      }
    // The non-null assertion turns a null result from the helper into a NullPointerException
    // instead of returning null to callers.
    val _result: ListFirebaseProjectsResponse = _helper.suspendRequest(_httpClient,_requestBuilder,typeInfo<ListFirebaseProjectsResponse>())!!
    return _result
  }

  public override suspend fun getProject(url: String): FirebaseProject {
    val _requestBuilder = {
          _requestBuilder: HttpRequestBuilder ->
          _requestBuilder.method = HttpMethod.parse(method="GET")
          _requestBuilder.url {
              takeFrom("${_baseUrl.takeIf { !(url.startsWith(prefix="http")) } ?: ""}${url}")
          }
      }
    val _result: FirebaseProject = _helper.suspendRequest(_httpClient,_requestBuilder,typeInfo<FirebaseProject>())!!
    return _result
  }

  public override suspend fun addFirebase(url: String): FirebaseOperation {
    val _requestBuilder = {
          _requestBuilder: HttpRequestBuilder ->
          _requestBuilder.method = HttpMethod.parse(method="POST")
          _requestBuilder.url {
              takeFrom("${_baseUrl.takeIf { !(url.startsWith(prefix="http")) } ?: ""}${url}")
          }
      }
    // This is a POST with no body, and the reply is read as a FirebaseOperation.
    val _result: FirebaseOperation = _helper.suspendRequest(_httpClient,_requestBuilder,typeInfo<FirebaseOperation>())!!
    return _result
  }

  public override suspend fun pollOperation(url: String): FirebaseOperation {
    val _requestBuilder = {
          _requestBuilder: HttpRequestBuilder ->
          _requestBuilder.method = HttpMethod.parse(method="GET")
          _requestBuilder.url {
              takeFrom("${_baseUrl.takeIf { !(url.startsWith(prefix="http")) } ?: ""}${url}")
          }
      }
    val _result: FirebaseOperation = _helper.suspendRequest(_httpClient,_requestBuilder,typeInfo<FirebaseOperation>())!!
    return _result
  }
}
