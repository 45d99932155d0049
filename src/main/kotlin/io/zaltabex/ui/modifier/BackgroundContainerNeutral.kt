package io.zaltabex.ui.modifier

import androidx.compose.foundation.background
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Paints the neutral container colour behind the content (the area around a settings card). */
@Composable
fun Modifier.backgroundContainerNeutral(): Modifier = background(MaterialTheme.colorScheme.surfaceContainer)
