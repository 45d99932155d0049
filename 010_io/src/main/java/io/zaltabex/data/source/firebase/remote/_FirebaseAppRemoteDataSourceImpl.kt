package io.zaltabex.data.source.firebase.remote

import de.jensklingenberg.ktorfit.Ktorfit
import de.jensklingenberg.ktorfit.internal.KtorfitConverterHelper

/**
 * Builds the implementation from this Ktorfit's base URL, client and converters.
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public fun Ktorfit.createFirebaseAppRemoteDataSource(): FirebaseAppRemoteDataSource =
    _FirebaseAppRemoteDataSourceImpl(this.baseUrl, this.httpClient,
        KtorfitConverterHelper(this))
