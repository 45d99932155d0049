/*
 * Finds or creates the Android app for the request's project in a Firebase project, then stores it
 * with its decoded config in the project's firebaseAppInfoHolder. Existing apps are listed first,
 * and a match is adopted without creating anything. Only when nothing matches is an app created,
 * after which the list is fetched again and the new app is looked up by package name.
 */
package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.domain.firebase.model.RegisterFirebaseAppsRequest
import io.zaltabex.domain.model.project.firebase.FirebaseAppInfo
import io.zaltabex.logger.DBLogger
import io.zaltabex.platform.domain.firebase.model.management.AndroidAppWrapper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

class RegisterAndroidAppUseCase(
    private val repository: FirebaseRepository,
) {
    suspend operator fun invoke(request: RegisterFirebaseAppsRequest) {
        val project = request.project
        val fbPid = request.firebaseProjectId

        try {
            val listResult = repository.listAndroidApps(fbPid)
            val firebaseInfo = project.firebaseAppInfoHolder.firebaseAppInfo
            val existing = firebaseInfo.androidApp
            
            // If an Android app is already stored, a listed app matches on that app's id or
            // package name; otherwise it must match the project's package name. A null apps list
            // means no match, so creation follows.
            val existingApp = listResult.apps?.find { 
                (existing != null && (it.appId == existing.metadata.appId || it.packageName == existing.metadata.packageName)) ||
                (existing == null && it.packageName == project.packageName)
            }

            if (existingApp != null) {
                val config = repository.getAndroidAppConfig(fbPid, existingApp.appId)
                project.firebaseAppInfoHolder.firebaseAppInfo =
                    firebaseInfo.copy(
                        androidApp = AndroidAppWrapper(existingApp, config.decodeFileContents())
                    )
                return
            }

            withRateLimitRetry {
                repository.createAndroidApp(fbPid, project.packageName, FirebaseAppInfo.defaultAppDisplayName(project.name))
            }

            // The app is re-listed after a fixed four-second wait; if the new app is not listed
            // yet, created is null and nothing is stored.
            delay(4_000)
            val freshList = repository.listAndroidApps(fbPid)
            val created = freshList.apps?.firstOrNull { it.packageName == project.packageName }

            if (created != null) {
                val config = repository.getAndroidAppConfig(fbPid, created.appId)
                project.firebaseAppInfoHolder.firebaseAppInfo =
                    project.firebaseAppInfoHolder.firebaseAppInfo.copy(
                        androidApp = AndroidAppWrapper(created, config.decodeFileContents())
                    )
            }
        } catch (err: CancellationException) {
            // Cancellation is rethrown so that the generic Exception catch below cannot swallow
            // coroutine cancellation.
            throw err
        } catch (err: Exception) {
            // Every other failure is only logged as a warning, and the stored app info stays unchanged.
            DBLogger.w("[Firebase] Android registration failed: ${err.message}")
        }
    }
}
