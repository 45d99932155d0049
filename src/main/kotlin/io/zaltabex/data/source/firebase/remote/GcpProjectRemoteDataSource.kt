/*
 * Declares two Google Cloud project calls: a paged project listing and project creation. Both take
 * a full URL that Ktorfit resolves.
 */
package io.zaltabex.data.source.firebase.remote

import de.jensklingenberg.ktorfit.http.Body
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Headers
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Query
import de.jensklingenberg.ktorfit.http.Url

import io.zaltabex.domain.firebase.model.FirebaseOperation
import io.zaltabex.domain.firebase.model.ListProjectsResponse

/**
 * Ktorfit interface for Google Cloud Platform project management operations.
 *
 * All methods take a pre-built absolute [url].
 */
interface GcpProjectRemoteDataSource {

    /**
     * pageSize is added to the URL as the "pageSize" query parameter.
     */
    @GET
    suspend fun listProjects(
        @Url url: String,
        @Query("pageSize") pageSize: Int,
    ): ListProjectsResponse

    /**
     * The body is a CreateProjectRequest, so a null parent is not sent; the result is a
     * FirebaseOperation.
     */
    @Headers("Content-Type: application/json")
    @POST
    suspend fun createProject(
        @Url url: String,
        @Body request: CreateProjectRequest,
    ): FirebaseOperation
}
