/*
 * Two composable lambdas are held as fields of a singleton object so the App Assets screens can
 * share them. One is a "Splash Screen" section title with a LazyItemScope receiver, so it can only
 * run as lazy-list item content. The other is an upload icon. Both read MaterialTheme, so they
 * must run inside a themed composition.
 */
package io.zaltabex.presentation.appassets.view.pages

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FileUpload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared composable lambdas used by the App Assets Screen.
 */
internal object AppAssetsScreenParts {

    @JvmField
    val splashScreenSectionTitle: @Composable (LazyItemScope.() -> Unit) =
        {
            Text(
                "Splash Screen",
                modifier = Modifier.padding(end = 8.dp, bottom = 16.dp),
                style = MaterialTheme.typography.titleMedium
            )
        }

    /**
     * The contentDescription is the screen-reader label. The tint follows the theme's primary
     * colour rather than the default content colour.
     */
    @JvmField
    val uploadButtonIcon: @Composable (() -> Unit) =
        { Icon(Icons.Outlined.FileUpload, contentDescription = "Subir ícono", tint = MaterialTheme.colorScheme.primary) }
}
