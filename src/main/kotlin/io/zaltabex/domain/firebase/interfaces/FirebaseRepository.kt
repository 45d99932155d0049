package io.zaltabex.domain.firebase.interfaces

import io.zaltabex.domain.firebase.model.FirebaseOperation
import io.zaltabex.domain.firebase.model.FirebaseProject
import io.zaltabex.domain.firebase.model.GcpProject
import io.zaltabex.domain.firebase.model.RefreshTokenResponse
import io.zaltabex.platform.domain.firebase.model.AppConfig
import io.zaltabex.platform.domain.firebase.model.ListAndroidAppsResponse
import io.zaltabex.platform.domain.firebase.model.ListIosAppsResponse
import io.zaltabex.platform.domain.firebase.model.ListWebAppsResponse
import io.zaltabex.platform.domain.firebase.model.OperationResponse

/**
 * Gateway for Firebase project and app management, driven by the access token from
 * refreshAccessToken. Provisioning is asynchronous: createGcpProject and addFirebaseToProject only
 * start the work and return an operation, which is followed through pollOperation by its
 * operationName until it reports completion. addFirebaseToProject expects a GCP project that
 * already exists, so the creation operation for a new project has to finish before Firebase is
 * added to it. App creation returns an OperationResponse rather than a FirebaseOperation. Each
 * platform has its own list, get-config and create calls. Web config comes back as a plain String
 * instead of an AppConfig, so callers must handle it separately.
 */
interface FirebaseRepository {

    // ─── Token ────────────────────────────────────────────────────────────────

    /**
     * Exchanges [refreshToken] for a new access token used for Firebase REST API calls.
     */
    suspend fun refreshAccessToken(refreshToken: String): RefreshTokenResponse

    // ─── Project discovery ────────────────────────────────────────────────────

    /** Lists all Firebase projects accessible to the authenticated user. */
    suspend fun listFirebaseProjects(): List<FirebaseProject>

    /** Lists all GCP projects accessible to the authenticated user. */
    suspend fun listGcpProjects(): List<GcpProject>

    /**
     * Returns metadata for a single Firebase project identified by [projectId].
     */
    suspend fun getFirebaseProject(projectId: String): FirebaseProject

    // ─── Project provisioning ─────────────────────────────────────────────────

    /**
     * Starts creation of a new GCP project.
     * Returns a long-running [FirebaseOperation]; use [pollOperation] to follow it.
     *
     * @param parent  Resource parent of the new project, or empty string for none.
     */
    suspend fun createGcpProject(
        projectId: String,
        displayName: String,
        parent: String = "",
    ): FirebaseOperation

    /**
     * Adds Firebase to a GCP project that already exists.
     * Returns a long-running operation; use [pollOperation] to follow it.
     */
    suspend fun addFirebaseToProject(projectId: String): FirebaseOperation

    /**
     * Returns the current status of the long-running operation [operationName].
     */
    suspend fun pollOperation(operationName: String): FirebaseOperation

    // ─── Android apps ─────────────────────────────────────────────────────────

    /** Lists Android apps registered in the Firebase project. */
    suspend fun listAndroidApps(projectId: String): ListAndroidAppsResponse

    /**
     * Fetches the configuration for an Android app.
     */
    suspend fun getAndroidAppConfig(projectId: String, appId: String): AppConfig

    /**
     * Registers a new Android app with [packageName] in the Firebase project.
     */
    suspend fun createAndroidApp(
        projectId: String,
        packageName: String,
        displayName: String,
    ): OperationResponse

    // ─── iOS apps ─────────────────────────────────────────────────────────────

    /** Lists iOS apps registered in the Firebase project. */
    suspend fun listIosApps(projectId: String): ListIosAppsResponse

    /**
     * Fetches the configuration for an iOS app.
     */
    suspend fun getIosAppConfig(projectId: String, appId: String): AppConfig

    /**
     * Registers a new iOS app with [bundleId] in the Firebase project.
     */
    suspend fun createIosApp(
        projectId: String,
        bundleId: String,
        displayName: String,
    ): OperationResponse

    // ─── Web apps ─────────────────────────────────────────────────────────────

    /** Lists web apps registered in the Firebase project. */
    suspend fun listWebApps(projectId: String): ListWebAppsResponse

    /**
     * Fetches the configuration for a web app as a string.
     */
    suspend fun getWebAppConfig(projectId: String, appId: String): String

    /**
     * Registers a new web app in the Firebase project.
     */
    suspend fun createWebApp(
        projectId: String,
        displayName: String,
    ): OperationResponse
}
