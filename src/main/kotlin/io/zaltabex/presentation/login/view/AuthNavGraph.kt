package io.zaltabex.presentation.login.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.sunildhiman90.kmauth.supabase.model.SupabaseOAuthProvider
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.presentation.app.viewmodel.ZaltaBexAppContract.Event
import io.zaltabex.presentation.app.viewmodel.ZaltaBexAppViewModel

/**
 * Registers the authentication feature into the navigation graph.
 *
 * Observes [ZaltaBexAppViewModel] to supply the sign-in callbacks and loading state to
 * [LoginScreen].
 *
 * @param appViewModel The shell ViewModel that receives the sign-in events and provides the state.
 * @param onTitleBarRightContentSet Callback for setting title-bar right content.
 * @param onTitleBarLeftContentSet Callback for setting title-bar left content.
 */
fun NavGraphBuilder.authNavGraph(
    appViewModel: ZaltaBexAppViewModel,
    onTitleBarRightContentSet: (@Composable () -> Unit) -> Unit = {},
    onTitleBarLeftContentSet: (@Composable () -> Unit) -> Unit = {},
) {
    composable<AppRoute.Login> {
        val state by appViewModel.state.collectAsState()
        // Any non-null loadingProvider counts as loading, whichever provider started the sign-in.
        // Null means no sign-in is in progress.
        val isLoading = state.loadingProvider != null

        // Gets the same loading flag as LoginScreen's state. Cancelling goes through the shell
        // ViewModel as an OnCancelSignIn event.
        CancelSignInOnWindowFocus(
            isLoading = isLoading,
            onCancel = remember(appViewModel) { { appViewModel.setEvent(Event.OnCancelSignIn) } },
        )

        // Each callback is remembered with appViewModel as the key, so the same lambda instance is
        // reused across recompositions triggered by state changes. New lambdas are created only if
        // the ViewModel itself changes.
        LoginScreen(
            onGoogleSignIn = remember(appViewModel) { { appViewModel.setEvent(Event.OnGoogleSignIn) } },
            onAppleSignIn = remember(appViewModel) { { appViewModel.setEvent(Event.OnAppleSignIn) } },
            onSupabaseSignIn = remember(appViewModel) {
                { provider: SupabaseOAuthProvider -> appViewModel.setEvent(Event.OnSupabaseSignIn(provider)) }
            },
            onLogOut = remember(appViewModel) { { appViewModel.setEvent(Event.OnLogOut) } },
            onTitleBarRightContentSet = onTitleBarRightContentSet,
            onTitleBarLeftContentSet = onTitleBarLeftContentSet,
            isLoading = isLoading,
        )
    }
}
