/*
 * Implements FirebaseAppRemoteDataSource on top of a Ktor HttpClient. Every method follows the
 * same path. It builds an HttpRequestBuilder lambda that sets the HTTP method and resolves the
 * URL, and for create calls it also attaches the body and a JSON Content-Type header. The lambda
 * goes to KtorfitConverterHelper.suspendRequest, which runs the request and decodes the response
 * into the return type named by typeInfo. The base URL, client and helper are set once in the
 * constructor and never reassigned, so calls share no other state.
 */
package io.zaltabex.data.source.firebase.remote

import androidx.compose.runtime.internal.StabilityInferred
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.zaltabex.platform.domain.firebase.model.AndroidAppRequest
import io.zaltabex.platform.domain.firebase.model.AppConfig
import io.zaltabex.platform.domain.firebase.model.IosAppRequest
import io.zaltabex.platform.domain.firebase.model.ListAndroidAppsResponse
import io.zaltabex.platform.domain.firebase.model.ListIosAppsResponse
import io.zaltabex.platform.domain.firebase.model.ListWebAppsResponse
import io.zaltabex.platform.domain.firebase.model.OperationResponse
import io.zaltabex.platform.domain.firebase.model.WebAppRequest
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

/**
 * Built by createFirebaseAppRemoteDataSource or by _FirebaseAppRemoteDataSourceProvider from a
 * Ktorfit instance; _baseUrl only matters for URLs that do not start with "http".
 */
@StabilityInferred(parameters = 0)
class _FirebaseAppRemoteDataSourceImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : FirebaseAppRemoteDataSource {
  /**
   * GET on the given URL, decoded as ListAndroidAppsResponse.
   */
  public override suspend fun listAndroidApps(url: String): ListAndroidAppsResponse {
    // The lambda is not run here; suspendRequest applies it when it builds the request.
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(url.takeIf { it.startsWith("http") } ?: _baseUrl + url)
      }
    }
    // The !! throws a NullPointerException if the helper returns null instead of a decoded value.
    val _result: ListAndroidAppsResponse =
        _helper.suspendRequest<ListAndroidAppsResponse>(_httpClient, _request,
        typeInfo<ListAndroidAppsResponse>())!!
    return _result
  }

  /**
   * Same request shape as listAndroidApps; only the decoded type differs.
   */
  public override suspend fun getAndroidAppConfig(url: String): AppConfig {
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(url.takeIf { it.startsWith("http") } ?: _baseUrl + url)
      }
    }
    val _result: AppConfig = _helper.suspendRequest<AppConfig>(_httpClient, _request,
        typeInfo<AppConfig>())!!
    return _result
  }

  /**
   * POST variant: the resolved URL plus the AndroidAppRequest as the body.
   */
  public override suspend fun createAndroidApp(url: String, request: AndroidAppRequest):
      OperationResponse {
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        // Resolves the URL in the same way as the GET calls.
        takeFrom(url.takeIf { it.startsWith("http") } ?: _baseUrl + url)
      }
      setBody(request)
      headers {
        // Appended inside the request lambda, so it goes out with the body on every create call.
        append("Content-Type", "application/json")
      }
    }
    // A null result from the helper fails here through !!, as in the GET calls.
    val _result: OperationResponse = _helper.suspendRequest<OperationResponse>(_httpClient,
        _request, typeInfo<OperationResponse>())!!
    return _result
  }

  public override suspend fun listIosApps(url: String): ListIosAppsResponse {
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(url.takeIf { it.startsWith("http") } ?: _baseUrl + url)
      }
    }
    val _result: ListIosAppsResponse = _helper.suspendRequest<ListIosAppsResponse>(_httpClient,
        _request, typeInfo<ListIosAppsResponse>())!!
    return _result
  }

  public override suspend fun getIosAppConfig(url: String): AppConfig {
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(url.takeIf { it.startsWith("http") } ?: _baseUrl + url)
      }
    }
    val _result: AppConfig = _helper.suspendRequest<AppConfig>(_httpClient, _request,
        typeInfo<AppConfig>())!!
    return _result
  }

  public override suspend fun createIosApp(url: String, request: IosAppRequest):
      OperationResponse {
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(url.takeIf { it.startsWith("http") } ?: _baseUrl + url)
      }
      setBody(request)
      headers {
        append("Content-Type", "application/json")
      }
    }
    val _result: OperationResponse = _helper.suspendRequest<OperationResponse>(_httpClient,
        _request, typeInfo<OperationResponse>())!!
    return _result
  }

  public override suspend fun listWebApps(url: String): ListWebAppsResponse {
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(url.takeIf { it.startsWith("http") } ?: _baseUrl + url)
      }
    }
    val _result: ListWebAppsResponse = _helper.suspendRequest<ListWebAppsResponse>(_httpClient,
        _request, typeInfo<ListWebAppsResponse>())!!
    return _result
  }

  /**
   * Returns the response as text, not as an AppConfig.
   */
  public override suspend fun getWebAppConfig(url: String): String {
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("GET")
      url {
        takeFrom(url.takeIf { it.startsWith("http") } ?: _baseUrl + url)
      }
    }
    // typeInfo<String>() asks the helper for the body as a String instead of a model class.
    val _result: String = _helper.suspendRequest<String>(_httpClient, _request, typeInfo<String>())!!
    return _result
  }

  /**
   * Same steps as createAndroidApp and createIosApp, with a WebAppRequest body.
   */
  public override suspend fun createWebApp(url: String, request: WebAppRequest): OperationResponse {
    val _request: HttpRequestBuilder.() -> Unit = {
      method = HttpMethod.parse("POST")
      url {
        takeFrom(url.takeIf { it.startsWith("http") } ?: _baseUrl + url)
      }
      setBody(request)
      headers {
        append("Content-Type", "application/json")
      }
    }
    val _result: OperationResponse = _helper.suspendRequest<OperationResponse>(_httpClient,
        _request, typeInfo<OperationResponse>())!!
    return _result
  }
}

/**
 * Each call makes a new implementation that uses this Ktorfit instance's baseUrl and httpClient
 * and a new KtorfitConverterHelper.
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public fun Ktorfit.createFirebaseAppRemoteDataSource(): FirebaseAppRemoteDataSource =
    _FirebaseAppRemoteDataSourceImpl(this.baseUrl, this.httpClient,
        KtorfitConverterHelper(this))
