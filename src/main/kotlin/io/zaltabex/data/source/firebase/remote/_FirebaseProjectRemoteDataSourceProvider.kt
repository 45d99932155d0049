/*
 * ClassProvider for the data source: create wires a new implementation to the given Ktorfit's base
 * URL and HTTP client plus a fresh KtorfitConverterHelper, matching the
 * createFirebaseProjectRemoteDataSource extension.
 */
package io.zaltabex.data.source.firebase.remote

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@Suppress("RedundantSuspendModifier", "RedundantVisibilityModifier", "UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER", "UNUSED_PARAMETER", "UNUSED_VARIABLE")
public class _FirebaseProjectRemoteDataSourceProvider : ClassProvider<FirebaseProjectRemoteDataSource> {
  public override fun create(_ktorfit: Ktorfit): FirebaseProjectRemoteDataSource =
 _FirebaseProjectRemoteDataSourceImpl(_ktorfit.baseUrl,_ktorfit.httpClient,KtorfitConverterHelper(ktorfit = _ktorfit))
}
