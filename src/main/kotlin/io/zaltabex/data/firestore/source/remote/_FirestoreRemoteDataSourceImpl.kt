/*
 * Implements the remote data source by turning each call into a Ktor request that runs through
 * Ktorfit's converter helper, which sends it with the shared HttpClient and converts the reply to
 * the requested type. A URL is used as given when it starts with "http"; otherwise the Ktorfit
 * base URL is put in front of it. Instances come from createFirestoreRemoteDataSource or from the
 * provider class, and both take baseUrl and httpClient from one Ktorfit instance.
 */
package io.zaltabex.data.firestore.source.remote

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper
import io.zaltabex.data.firestore.model.CollectionIdsResponse
import io.zaltabex.data.firestore.model.FirestoreDocumentsPage
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import io.ktor.util.reflect.typeInfo

internal class _FirestoreRemoteDataSourceImpl(
  private val _baseUrl: String,
  private val _httpClient: HttpClient,
  private val _helper: KtorfitConverterHelper,
) : FirestoreRemoteDataSource {
  /**
   * The !! turns a null result from the helper into a NullPointerException rather than returning
   * null.
   */
  override suspend fun getDocuments(url: String): FirestoreDocumentsPage =
      _helper.suspendRequest<FirestoreDocumentsPage>(_httpClient, {
    method = HttpMethod.parse("GET")
    url {
      takeFrom(((if (url.startsWith("http") == false) _baseUrl else null) ?: "") + url)
    }
  },typeInfo<FirestoreDocumentsPage>())!!


  override suspend fun listCollections(url: String, body: String): CollectionIdsResponse =
      _helper.suspendRequest<CollectionIdsResponse>(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(((if (url.startsWith("http") == false) _baseUrl else null) ?: "") + url)
    }
    setBody(body)
  },typeInfo<CollectionIdsResponse>())!!


  override suspend fun createCollection(url: String, body: String): String = _helper.suspendRequest<String>(_httpClient, {
    method = HttpMethod.parse("POST")
    url {
      takeFrom(((if (url.startsWith("http") == false) _baseUrl else null) ?: "") + url)
    }
    setBody(body)
  },typeInfo<String>())!!


  override suspend fun updateSchema(url: String, body: String): String = _helper.suspendRequest<String>(_httpClient, {
    method = HttpMethod.parse("PATCH")
    url {
      takeFrom(((if (url.startsWith("http") == false) _baseUrl else null) ?: "") + url)
    }
    headers {
      append("Content-Type", "application/json")
    }
    setBody(body)
  },typeInfo<String>())!!


  override suspend fun deleteSchema(url: String): Unit = _helper.suspendRequest<Unit>(_httpClient, {
    method = HttpMethod.parse("DELETE")
    url {
      takeFrom(((if (url.startsWith("http") == false) _baseUrl else null) ?: "") + url)
    }
  },typeInfo<Unit>())!!
}

public fun Ktorfit.createFirestoreRemoteDataSource(): FirestoreRemoteDataSource {
  // The cast is only an upcast, because the class already implements the interface.
  return _FirestoreRemoteDataSourceImpl(baseUrl, httpClient, KtorfitConverterHelper(this)) as FirestoreRemoteDataSource
}
