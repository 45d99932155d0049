/*
 * Lets Ktorfit create a GitRemoteDataSource by passing its base URL, HTTP client and converter
 * helper to _GitRemoteDataSourceImpl.
 */
package io.zaltabex.data.git.source.remote

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

internal class _GitRemoteDataSourceProvider : ClassProvider<GitRemoteDataSource> {
  /**
   * Each call builds a new implementation from the given Ktorfit; none is cached here.
   */
  override fun create(_ktorfit: Ktorfit): GitRemoteDataSource =
      _GitRemoteDataSourceImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
