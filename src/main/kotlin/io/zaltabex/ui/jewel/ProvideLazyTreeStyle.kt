package io.zaltabex.ui.jewel

import androidx.compose.runtime.Composable

/** Pass-through: Material 3 has no lazy-tree style to provide, so [content] is drawn as is. */
@Composable
fun ProvideLazyTreeStyle(content: @Composable () -> Unit) {
    content()
}
