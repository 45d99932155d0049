/*
 * Passes the signed-in KMAuthUser down the composition: ProvideKMAuthUser sets it for its content,
 * and LocalKMAuthUser reads it, giving null where no provider is above.
 */
package io.zaltabex.platform.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import com.sunildhiman90.kmauth.core.KMAuthUser

/** The signed-in user, for the screens below the dashboard. */
val LocalKMAuthUser = compositionLocalOf<KMAuthUser?> { null }

@Composable
fun ProvideKMAuthUser(authUser: KMAuthUser?, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalKMAuthUser provides authUser, content = content)
}
