package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.firebase.model.RegisterFirebaseAppsRequest
import io.zaltabex.domain.model.project.firebase.FirebaseConnectedStatus

/**
 * Registers (or reuses) the project's Android, iOS and web apps in the Firebase project, one after
 * the other, then records the Firebase project id on the project: Connected when all three apps
 * are registered, PartiallyConnected otherwise. Each platform only logs its own failures.
 */
class RegisterFirebaseAppsUseCase(
    private val android: RegisterAndroidAppUseCase,
    private val ios: RegisterIosAppUseCase,
    private val web: RegisterWebAppUseCase,
) : UseCaseIn<RegisterFirebaseAppsRequest>() {

    override val block: suspend (RegisterFirebaseAppsRequest) -> Unit = { request ->
        val holder = request.project.firebaseAppInfoHolder
        // Apps registered for another Firebase project are not looked for in this one.
        if (holder.firebaseAppInfo.firebaseProjectId != request.firebaseProjectId) {
            holder.firebaseAppInfo = holder.firebaseAppInfo.copy(androidApp = null, iOSApp = null, webApp = null)
        }
        android(request)
        ios(request)
        web(request)
        val info = holder.firebaseAppInfo
        val allRegistered = info.androidApp != null && info.iOSApp != null && info.webApp != null
        holder.firebaseAppInfo = info.copy(
            firebaseProjectId = request.firebaseProjectId,
            connectedStatus = if (allRegistered) FirebaseConnectedStatus.Connected else FirebaseConnectedStatus.PartiallyConnected,
        )
    }
}
