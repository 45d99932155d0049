/*
 * Declares Ktorfit HTTP calls against Firestore endpoints, where each method takes a caller-built
 * URL and, for writes, a raw string body, and returns either a parsed model or the raw reply text.
 * _FirestoreRemoteDataSourceImpl carries out each call.
 */
package io.zaltabex.data.firestore.source.remote

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.DELETE
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.PATCH
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Url
import io.zaltabex.data.firestore.model.CollectionIdsResponse
import io.zaltabex.data.firestore.model.FirestoreDocumentsPage

/**
 * Remote (Firestore REST API) data-source for Firestore schema operations.
 * All methods accept fully-qualified API URLs.
 */
public interface FirestoreRemoteDataSource {

    @POST
    public suspend fun listCollections(
        @Url url: String,
        @Body body: String,
    ): CollectionIdsResponse

    @POST
    public suspend fun createCollection(
        @Url url: String,
        @Body body: String,
    ): String

    /**
     * Only this call sets a JSON Content-Type header, so the POST calls send their string body
     * without one.
     */
    @PATCH
    @Headers("Content-Type: application/json")
    public suspend fun updateSchema(
        @Url url: String,
        @Body body: String,
    ): String

    @DELETE
    public suspend fun deleteSchema(
        @Url url: String,
    )

    @GET
    public suspend fun getDocuments(
        @Url url: String,
    ): FirestoreDocumentsPage
}
