/*
 * Builds the app's root screen: a Scaffold with a snackbar host and a navigation host as its
 * content. One app-wide view model and the two title-bar callbacks are passed down to the
 * navigation host. Screens below receive, through ProvideOnShowSnackbar, a suspend callback that
 * shows a short snackbar and returns true only if its action was pressed.
 */
package io.zaltabex.presentation.app.view

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import io.zaltabex.presentation.app.viewmodel.ZaltaBexAppViewModel
import io.zaltabex.ui.ProvideOnShowSnackbar

@Composable
fun ZaltaBexApp(
    navController: NavHostController,
    onTitleBarRightContentSet: (@Composable () -> Unit) -> Unit = {},
    onTitleBarLeftContentSet: (@Composable () -> Unit) -> Unit = {},
) {
    // remember keeps one SnackbarHostState across recompositions, so the host and the callback
    // share the same queue.
    val snackbarHostState = remember { SnackbarHostState() }

    // Create Global View Model
    val appViewModel = viewModel {
        // The factory runs only when the current ViewModelStoreOwner holds no instance yet; later
        // recompositions reuse it.
        ZaltaBexAppViewModel()
    }

    Scaffold(
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        },
        content = {
            val onShowSnackbar = remember<suspend (String, String?) -> Boolean> {
                { message, action ->
                    snackbarHostState.showSnackbar(
                        message = message,
                        actionLabel = action,
                        duration = SnackbarDuration.Short,
                    ) == SnackbarResult.ActionPerformed
                }
            }
            ProvideOnShowSnackbar(onShowSnackbar = onShowSnackbar) {
                // Arguments are positional, so their order must match the navigation host's
                // parameters.
                ComposeBuilderNavHost(
                    navController,
                    appViewModel,
                    onTitleBarRightContentSet,
                    onTitleBarLeftContentSet
                )
            }
        },
    )
}
