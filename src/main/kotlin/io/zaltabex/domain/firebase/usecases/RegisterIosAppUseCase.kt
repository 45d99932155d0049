/*
 * Makes sure the project's Firebase app info holds an iOS app for its bundle ID, reusing a
 * matching app already listed in the Firebase project or else creating one. Either way it then
 * fetches that app's config and stores the app with its decoded config in the holder, copying the
 * rest of the info unchanged. Failures other than cancellation are logged, not thrown.
 */
package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.domain.firebase.model.RegisterFirebaseAppsRequest
import io.zaltabex.domain.model.project.firebase.FirebaseAppInfo
import io.zaltabex.logger.DBLogger
import io.zaltabex.platform.domain.firebase.model.management.IosAppWrapper

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Registers the iOS app inside an existing Firebase project under the project's bundle ID.
 */
class RegisterIosAppUseCase(
    private val repository: FirebaseRepository,
) {
    suspend operator fun invoke(request: RegisterFirebaseAppsRequest) {
        val project = request.project
        val firebaseProjectId = request.firebaseProjectId
        try {
            val existingApps = repository.listIosApps(firebaseProjectId)
            val currentInfo = project.firebaseAppInfoHolder.firebaseAppInfo
            val existingIos = currentInfo.iOSApp
            // An iOS app already stored in the info matches by its app ID or its bundle ID; with
            // none stored, the project's package name is the bundle ID to match. A null apps list
            // gives no match, so the app is created.
            val matchedExisting = existingApps.apps?.find {
                if (existingIos != null) {
                    it.appId == existingIos.metadata.appId ||
                        it.bundleId == existingIos.metadata.bundleId
                } else {
                    it.bundleId == project.packageName
                }
            }

            if (matchedExisting != null) {
                val config = repository.getIosAppConfig(firebaseProjectId, matchedExisting.appId)
                project.firebaseAppInfoHolder.firebaseAppInfo =
                    currentInfo.copy(iOSApp = IosAppWrapper(matchedExisting, config.decodeFileContents()))
            } else {
                withRateLimitRetry {
                    repository.createIosApp(
                        firebaseProjectId,
                        project.packageName,
                        FirebaseAppInfo.defaultAppDisplayName(project.name),
                    )
                }
                // After the four-second wait, the new app is looked up by bundle ID only; if it is
                // still not listed, the holder is left unchanged and no error is raised.
                delay(4000L)
                val listAfterCreate = repository.listIosApps(firebaseProjectId)
                val created = listAfterCreate.apps?.find { it.bundleId == project.packageName }
                if (created != null) {
                    val config = repository.getIosAppConfig(firebaseProjectId, created.appId)
                    project.firebaseAppInfoHolder.firebaseAppInfo =
                        project.firebaseAppInfoHolder.firebaseAppInfo.copy(
                            iOSApp = IosAppWrapper(created, config.decodeFileContents()),
                        )
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the Exception catch below does not swallow
            // coroutine cancellation.
            throw e
        } catch (e: Exception) {
            // Any other failure is only logged, so callers see no exception from registration.
            DBLogger.w("[Firebase] iOS registration failed: ${e.message}")
        }
    }
}
