/*
 * Declares the Firebase app HTTP calls for Android, iOS and web, each with a list, a config fetch
 * and a create call. _FirebaseAppRemoteDataSourceImpl implements the interface, and it is built
 * from a Ktorfit instance. Callers must pass the full URL. The implementation uses a URL as it is
 * when it starts with "http" and otherwise puts the Ktorfit base URL in front of it.
 */
package io.zaltabex.data.source.firebase.remote

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Url

import io.zaltabex.platform.domain.firebase.model.AndroidAppRequest
import io.zaltabex.platform.domain.firebase.model.AppConfig
import io.zaltabex.platform.domain.firebase.model.IosAppRequest
import io.zaltabex.platform.domain.firebase.model.ListAndroidAppsResponse
import io.zaltabex.platform.domain.firebase.model.ListIosAppsResponse
import io.zaltabex.platform.domain.firebase.model.ListWebAppsResponse
import io.zaltabex.platform.domain.firebase.model.OperationResponse
import io.zaltabex.platform.domain.firebase.model.WebAppRequest

/**
 * Ktorfit interface for Firebase app listing and configuration operations.
 *
 * All methods take a pre-built absolute [url].
 */
interface FirebaseAppRemoteDataSource {

    // region Android

    @GET
    suspend fun listAndroidApps(
        @Url url: String,
    ): ListAndroidAppsResponse

    /**
     * Decodes the response body straight into AppConfig.
     */
    @GET
    suspend fun getAndroidAppConfig(
        @Url url: String,
    ): AppConfig

    /**
     * POST with the request as a JSON body; the response is an OperationResponse, not an app
     * model.
     */
    @Headers("Content-Type: application/json")
    @POST
    suspend fun createAndroidApp(
        @Url url: String,
        @Body request: AndroidAppRequest,
    ): OperationResponse

    // endregion

    // region iOS

    @GET
    suspend fun listIosApps(
        @Url url: String,
    ): ListIosAppsResponse

    /**
     * Returns the same AppConfig type as the Android config call.
     */
    @GET
    suspend fun getIosAppConfig(
        @Url url: String,
    ): AppConfig

    /**
     * The header here and the one the implementation appends both set the JSON Content-Type for
     * the IosAppRequest body.
     */
    @Headers("Content-Type: application/json")
    @POST
    suspend fun createIosApp(
        @Url url: String,
        @Body request: IosAppRequest,
    ): OperationResponse

    // endregion

    // region Web

    @GET
    suspend fun listWebApps(
        @Url url: String,
    ): ListWebAppsResponse

    /**
     * Unlike the Android and iOS config calls, this one returns the body as a String rather than
     * AppConfig.
     */
    @GET
    suspend fun getWebAppConfig(
        @Url url: String,
    ): String

    /**
     * Sends WebAppRequest as JSON and returns an OperationResponse, like the other two create
     * calls.
     */
    @Headers("Content-Type: application/json")
    @POST
    suspend fun createWebApp(
        @Url url: String,
        @Body request: WebAppRequest,
    ): OperationResponse

    // endregion
}
