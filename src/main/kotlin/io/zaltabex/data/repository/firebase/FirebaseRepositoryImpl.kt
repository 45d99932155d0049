/*
 * Wraps the Firebase Management and Cloud Resource Manager REST APIs behind FirebaseRepository by
 * building request URLs from three base addresses. Most methods only join project and app ids into
 * a resource path and pass it to one of three remote data sources, returning what that source
 * decodes. Token refresh and GCP project creation instead call the shared HttpClient directly.
 * Creating a project or adding Firebase returns a long-running operation, and its name is later
 * passed to pollOperation until the work finishes. Ids are put into paths as given, so callers
 * must supply values that are valid path segments.
 */
package io.zaltabex.data.repository.firebase

import io.zaltabex.data.source.firebase.remote.CreateProjectRequest
import io.zaltabex.data.source.firebase.remote.FirebaseAppRemoteDataSource
import io.zaltabex.data.source.firebase.remote.FirebaseProjectRemoteDataSource
import io.zaltabex.data.source.firebase.remote.GcpProjectRemoteDataSource
import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.domain.firebase.model.FirebaseOperation
import io.zaltabex.domain.firebase.model.FirebaseProject
import io.zaltabex.domain.firebase.model.GcpProject
import io.zaltabex.domain.firebase.model.GoogleOAuthCredentials
import io.zaltabex.domain.firebase.model.ListFirebaseProjectsResponse
import io.zaltabex.domain.firebase.model.ListProjectsResponse
import io.zaltabex.domain.firebase.model.RefreshTokenResponse
import io.zaltabex.network.googleApiUrl
import io.zaltabex.platform.domain.firebase.model.AndroidAppRequest
import io.zaltabex.platform.domain.firebase.model.AppConfig
import io.zaltabex.platform.domain.firebase.model.IosAppRequest
import io.zaltabex.platform.domain.firebase.model.ListAndroidAppsResponse
import io.zaltabex.platform.domain.firebase.model.ListIosAppsResponse
import io.zaltabex.platform.domain.firebase.model.ListWebAppsResponse
import io.zaltabex.platform.domain.firebase.model.OperationResponse
import io.zaltabex.platform.domain.firebase.model.WebAppRequest
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.parameters

class FirebaseRepositoryImpl(
    private val httpClient: HttpClient,
    private val firebaseProjectRemoteDataSource: FirebaseProjectRemoteDataSource,
    private val gcpProjectRemoteDataSource: GcpProjectRemoteDataSource,
    private val firebaseAppRemoteDataSource: FirebaseAppRemoteDataSource
) : FirebaseRepository {

    /**
     * These are getters rather than stored values, so googleApiUrl is called again on every access
     * and a change in the setting it reads takes effect on the next request.
     */
    companion object {
        // Hosts from the setting googleApiUrl reads; by default the real Google hosts.
        private val FIREBASE_API get() = googleApiUrl("firebase") + "/v1beta1"
        private val GCP_API      get() = googleApiUrl("cloudresourcemanager") + "/v3"
        private val GOOGLE_OAUTH get() = googleApiUrl("oauth2") + "/token"
    }

    /**
     * submitForm posts the parameters url-encoded to the OAuth token endpoint, and the JSON reply
     * is decoded into RefreshTokenResponse.
     */
    override suspend fun refreshAccessToken(refreshToken: String): RefreshTokenResponse {
        return httpClient.submitForm(
            url = GOOGLE_OAUTH,
            formParameters = parameters {
                append("client_id",     GoogleOAuthCredentials.CLIENT_ID)
                append("client_secret", GoogleOAuthCredentials.CLIENT_SECRET)
                append("refresh_token", refreshToken)
                // This grant type tells the token endpoint to swap refresh_token for a new access
                // token, and the client id and credential pair above identify the app asking for
                // it.
                append("grant_type",    "refresh_token")
            }
        ).body()
    }

    /**
     * Makes one request with a page size of 50 and keeps only its results, so only the first page
     * is read here.
     */
    override suspend fun listFirebaseProjects(): List<FirebaseProject> =
        firebaseProjectRemoteDataSource.listProjects(
            url = "$FIREBASE_API/projects",
            pageSize = 50
        ).results

    /**
     * Uses the projects:search endpoint rather than a plain list, also with a single page of up to
     * 50, and returns its projects field.
     */
    override suspend fun listGcpProjects(): List<GcpProject> =
        gcpProjectRemoteDataSource.listProjects(
            url = "$GCP_API/projects:search",
            pageSize = 50
        ).projects

    override suspend fun getFirebaseProject(projectId: String): FirebaseProject =
        firebaseProjectRemoteDataSource.getProject("$FIREBASE_API/projects/$projectId")

    override suspend fun createGcpProject(
        projectId: String,
        displayName: String,
        parent: String
    ): FirebaseOperation {
        // An empty parent becomes null, so "" is sent as no parent while a value such as
        // "folders/123" is kept as is.
        val body = CreateProjectRequest(
            projectId = projectId,
            displayName = displayName,
            parent = parent.takeIf { it.isNotEmpty() }
        )
        val url = "$GCP_API/projects"
        // Logs the target and request body to stdout; the decoded reply is logged after the call
        // through also.
        println("[GCP] createProject → url=$url  body=$body")
        return httpClient.post(url) {
            // The JSON content type is needed so the client's content negotiation serializes
            // CreateProjectRequest; setBody only attaches the object.
            contentType(ContentType.Application.Json)
            setBody(body)
        }
            .body<FirebaseOperation>()
            .also { println("[GCP] createProject ← $it") }
    }

    /**
     * The ":addFirebase" custom verb on the project path starts the work and returns an operation
     * to poll rather than the finished project.
     */
    override suspend fun addFirebaseToProject(projectId: String): FirebaseOperation =
        firebaseProjectRemoteDataSource.addFirebase("$FIREBASE_API/projects/$projectId:addFirebase")

    override suspend fun pollOperation(operationName: String): FirebaseOperation {
        // Names containing "workflows/" are polled on the Firebase API,
        // all others on Cloud Resource Manager.
        val pollUrl =
            if (operationName.contains("workflows/"))
                "$FIREBASE_API/$operationName"
            else
                "$GCP_API/$operationName"
        // For example, "workflows/abc" becomes FIREBASE_API + "/workflows/abc" and
        // "operations/cp.1" becomes GCP_API + "/operations/cp.1"; either reply is decoded by the
        // Firebase project data source.
        return firebaseProjectRemoteDataSource.pollOperation(pollUrl)
    }

    override suspend fun listAndroidApps(projectId: String): ListAndroidAppsResponse =
        firebaseAppRemoteDataSource.listAndroidApps("$FIREBASE_API/projects/$projectId/androidApps")

    /**
     * The config path points to a single app under the project, so both projectId and appId must
     * match the same project.
     */
    override suspend fun getAndroidAppConfig(projectId: String, appId: String): AppConfig =
        firebaseAppRemoteDataSource.getAndroidAppConfig("$FIREBASE_API/projects/$projectId/androidApps/$appId/config")

    override suspend fun createAndroidApp(projectId: String, packageName: String, displayName: String): OperationResponse =
        firebaseAppRemoteDataSource.createAndroidApp(
            url = "$FIREBASE_API/projects/$projectId/androidApps",
            request = AndroidAppRequest(packageName = packageName, displayName = displayName)
        )

    override suspend fun listIosApps(projectId: String): ListIosAppsResponse =
        firebaseAppRemoteDataSource.listIosApps("$FIREBASE_API/projects/$projectId/iosApps")

    override suspend fun getIosAppConfig(projectId: String, appId: String): AppConfig =
        firebaseAppRemoteDataSource.getIosAppConfig("$FIREBASE_API/projects/$projectId/iosApps/$appId/config")

    override suspend fun createIosApp(projectId: String, bundleId: String, displayName: String): OperationResponse =
        firebaseAppRemoteDataSource.createIosApp(
            url = "$FIREBASE_API/projects/$projectId/iosApps",
            request = IosAppRequest(bundleId = bundleId, displayName = displayName)
        )

    override suspend fun listWebApps(projectId: String): ListWebAppsResponse =
        firebaseAppRemoteDataSource.listWebApps("$FIREBASE_API/projects/$projectId/webApps")

    /**
     * Unlike the Android and iOS config calls, the web config is returned as a raw String rather
     * than an AppConfig.
     */
    override suspend fun getWebAppConfig(projectId: String, appId: String): String =
        firebaseAppRemoteDataSource.getWebAppConfig("$FIREBASE_API/projects/$projectId/webApps/$appId/config")

    /**
     * Web apps take only a display name, with no package name or bundle id, and creation returns
     * an operation like the other app types.
     */
    override suspend fun createWebApp(projectId: String, displayName: String): OperationResponse =
        firebaseAppRemoteDataSource.createWebApp(
            url = "$FIREBASE_API/projects/$projectId/webApps",
            request = WebAppRequest(displayName = displayName)
        )
}
