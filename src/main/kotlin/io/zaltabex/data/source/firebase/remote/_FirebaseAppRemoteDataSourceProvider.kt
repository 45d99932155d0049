/*
 * Lets Ktorfit obtain a FirebaseAppRemoteDataSource through its ClassProvider mechanism instead of
 * the extension function.
 */
package io.zaltabex.data.source.firebase.remote

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.ClassProvider
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Internal provider class to create the implementation of [FirebaseAppRemoteDataSource]
 */
internal class _FirebaseAppRemoteDataSourceProvider : ClassProvider<FirebaseAppRemoteDataSource> {
	/**
	 * Builds the implementation the same way as createFirebaseAppRemoteDataSource, with a new
	 * helper each time.
	 */
	@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
	override fun create(_ktorfit: Ktorfit): FirebaseAppRemoteDataSource
			= _FirebaseAppRemoteDataSourceImpl(_ktorfit.baseUrl, _ktorfit.httpClient,
                KtorfitConverterHelper(_ktorfit))
}
