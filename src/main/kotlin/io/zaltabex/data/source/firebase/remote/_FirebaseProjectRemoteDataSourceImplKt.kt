/*
 * Extension on Ktorfit that builds the data source from this instance's base URL, its HTTP client
 * and a converter helper bound to it.
 */
package io.zaltabex.data.source.firebase.remote

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

@Suppress("RedundantSuspendModifier", "RedundantVisibilityModifier", "UNCHECKED_CAST", "UNUSED_ANONYMOUS_PARAMETER", "UNUSED_PARAMETER", "UNUSED_VARIABLE")
public fun Ktorfit.createFirebaseProjectRemoteDataSource(): FirebaseProjectRemoteDataSource =
 _FirebaseProjectRemoteDataSourceImpl(this.baseUrl,this.httpClient,KtorfitConverterHelper(ktorfit = this))
