/*
 * Logs the user out by recording the event, clearing cached projects and the stored user, then
 * signing out of Google, Apple and Supabase in that order.
 */
package io.zaltabex.domain.app.usecases

import com.sunildhiman90.kmauth.apple.KMAuthApple
import com.sunildhiman90.kmauth.google.KMAuthGoogle
import com.sunildhiman90.kmauth.supabase.KMAuthSupabase

import io.zaltabex.analytics.AnalyticsTracker
import io.zaltabex.domain.UseCase
import io.zaltabex.platform.UserSaver
import io.zaltabex.platform.datastore.ProjectSaver

open class LogOutUseCase(
    private val userRepository: UserSaver,
    private val projectRepository: ProjectSaver,
) : UseCase() {
    /**
     * All three providers are signed out whichever one was used to sign in; if any of these later
     * calls throws, the steps after it are skipped.
     */
    override val block: suspend () -> Unit = {
        // Analytics failures must not prevent logging out.
        try {
            AnalyticsTracker.trackUserLogout()
        } catch (e: Exception) {
        }
        // Clear local caches before signing out of the auth providers.
        projectRepository.deleteCacheProjects()
        userRepository.deleteUser()
        KMAuthGoogle.googleAuthManager.signOut()
        KMAuthApple.appleAuthManager.signOut()
        KMAuthSupabase.authManager.signOut()
    }
}
