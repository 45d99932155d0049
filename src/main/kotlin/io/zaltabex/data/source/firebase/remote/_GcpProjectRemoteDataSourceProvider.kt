/*
 * Gives Ktorfit a ClassProvider that creates GcpProjectRemoteDataSource, wiring the implementation
 * with the instance's base URL, HTTP client and a fresh converter helper for each call.
 */
package io.zaltabex.data.source.firebase.remote

import androidx.compose.runtime.internal.StabilityInferred

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@StabilityInferred(parameters = 1)
public class _GcpProjectRemoteDataSourceProvider : ClassProvider<GcpProjectRemoteDataSource> {
  public override fun create(_ktorfit: Ktorfit): GcpProjectRemoteDataSource =
      _GcpProjectRemoteDataSourceImpl(_ktorfit.baseUrl, _ktorfit.httpClient, KtorfitConverterHelper(_ktorfit))
}
