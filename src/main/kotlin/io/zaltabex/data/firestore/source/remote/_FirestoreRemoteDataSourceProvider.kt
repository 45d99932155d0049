/*
 * Lets Ktorfit's class-provider lookup build the remote data source from a Ktorfit instance,
 * passing its base URL and HTTP client into the same implementation that the extension function
 * builds.
 */
package io.zaltabex.data.firestore.source.remote

import androidx.compose.runtime.internal.StabilityInferred
import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@StabilityInferred(parameters = 1)
internal class _FirestoreRemoteDataSourceProvider : ClassProvider<FirestoreRemoteDataSource> {
  override fun create(_ktorfit: Ktorfit): FirestoreRemoteDataSource =
      _FirestoreRemoteDataSourceImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit)) as FirestoreRemoteDataSource
}
