/*
 * Declares Ktorfit HTTP calls that sign a user in to GitHub or GitLab through the OAuth device
 * flow and then read that user and their repositories. Every call takes its whole address through
 * @Url, so the caller picks the host. A sign-in starts with a device-flow call, and the matching
 * poll call sends back the device code from that response to get a TokenResponse. That token then
 * goes into the Authorization header of the user and repository calls.
 */
package io.zaltabex.data.git.source.remote

import de.jensklingenberg.ktorfit.http.Field
import de.jensklingenberg.ktorfit.http.FormUrlEncoded
import de.jensklingenberg.ktorfit.http.GET
import de.jensklingenberg.ktorfit.http.Header
import de.jensklingenberg.ktorfit.http.POST
import de.jensklingenberg.ktorfit.http.Query
import de.jensklingenberg.ktorfit.http.Url
import io.zaltabex.domain.git.model.DeviceCodeResponse
import io.zaltabex.domain.git.model.GitHubRepo
import io.zaltabex.domain.git.model.GitHubUser
import io.zaltabex.domain.git.model.GitLabRepo
import io.zaltabex.domain.git.model.GitLabUser
import io.zaltabex.domain.git.model.TokenResponse

/**
 * Remote (GitHub and GitLab OAuth device flow and REST API) data-source of the git manager.
 * All methods accept fully-qualified URLs.
 */
public interface GitRemoteDataSource {

    /**
     * GitHub takes the device-flow fields in the query string.
     */
    @POST
    public suspend fun startGitHubDeviceFlow(
        @Url url: String,
        @Query("client_id") clientId: String,
        @Query("scope") scope: String,
    ): DeviceCodeResponse

    /**
     * The device code must come from the response of startGitHubDeviceFlow. grantType is sent
     * exactly as given, so the caller supplies the device-flow grant type.
     */
    @POST
    public suspend fun pollGitHubToken(
        @Url url: String,
        @Query("client_id") clientId: String,
        @Query("device_code") deviceCode: String,
        @Query("grant_type") grantType: String,
    ): TokenResponse

    /**
     * Both headers are sent unchanged, so authorization must already be the whole header value and
     * not a bare token.
     */
    @GET
    public suspend fun getGitHubUser(
        @Url url: String,
        @Header("Authorization") authorization: String,
        @Header("Accept") accept: String,
    ): GitHubUser

    @GET
    public suspend fun getGitHubRepositories(
        @Url url: String,
        @Header("Authorization") authorization: String,
        @Header("Accept") accept: String,
    ): List<GitHubRepo>

    /**
     * GitLab takes the device-flow fields as a form body.
     */
    @POST
    @FormUrlEncoded
    public suspend fun startGitLabDeviceFlow(
        @Url url: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("scope") scope: String,
    ): DeviceCodeResponse

    @POST
    @FormUrlEncoded
    public suspend fun pollGitLabToken(
        @Url url: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("device_code") deviceCode: String,
        @Field("grant_type") grantType: String,
    ): TokenResponse

    @GET
    public suspend fun getGitLabUser(
        @Url url: String,
        @Header("Authorization") authorization: String,
    ): GitLabUser

    @GET
    public suspend fun getGitLabRepositories(
        @Url url: String,
        @Header("Authorization") authorization: String,
    ): List<GitLabRepo>
}
