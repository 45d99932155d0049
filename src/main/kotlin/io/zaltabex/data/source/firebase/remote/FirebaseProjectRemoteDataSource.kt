package io.zaltabex.data.source.firebase.remote

import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Query
import de.jensklingenberg.ktorfit.http.Url

import io.zaltabex.domain.firebase.model.FirebaseOperation
import io.zaltabex.domain.firebase.model.FirebaseProject
import io.zaltabex.domain.firebase.model.ListFirebaseProjectsResponse

/**
 * Ktorfit interface for Firebase project management operations.
 *
 * All methods take a pre-built absolute [url].
 */
interface FirebaseProjectRemoteDataSource {

    /**
     * pageSize is sent as a query parameter added to url.
     */
    @GET
    suspend fun listProjects(
        @Url url: String,
        @Query("pageSize") pageSize: Int,
    ): ListFirebaseProjectsResponse

    @GET
    suspend fun getProject(
        @Url url: String,
    ): FirebaseProject

    /**
     * Adds Firebase resources to an existing Google Cloud Project.
     */
    @POST
    suspend fun addFirebase(
        @Url url: String,
    ): FirebaseOperation

    /**
     * Returns the same FirebaseOperation type as addFirebase, so one model covers both the start
     * and each later check.
     */
    @GET
    suspend fun pollOperation(
        @Url url: String,
    ): FirebaseOperation
}
