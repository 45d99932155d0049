package io.zaltabex.data.firestore.source.remote

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Binds the implementation to this Ktorfit's base URL and HTTP client.
 */
public fun Ktorfit.createFirestoreRemoteDataSource(): FirestoreRemoteDataSource {
  return _FirestoreRemoteDataSourceImpl(baseUrl, httpClient, KtorfitConverterHelper(this)) as FirestoreRemoteDataSource
}
