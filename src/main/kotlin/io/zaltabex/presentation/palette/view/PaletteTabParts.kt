/*
 * Supplies two composable preview lambdas for the palette. One renders a PaletteTab from a fresh
 * Project, emptyPaletteNodeCallbacks and a new ZoomableContainerStateHolder. The other renders a
 * single PaletteIcon built from a default ColumnTrait.
 */
package io.zaltabex.presentation.palette.view

import androidx.compose.runtime.Composable

import io.zaltabex.domain.model.palette.emptyPaletteNodeCallbacks
import io.zaltabex.domain.model.parameter.ColumnTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.ui.zoomablecontainer.ZoomableContainerStateHolder

object PaletteTabParts {
            internal val paletteTabPreview: @Composable (() -> Unit) = @Composable {
                val mockProject = Project()
                val mockZoomableContainerStateHolder = ZoomableContainerStateHolder()
                PaletteTab(mockProject, emptyPaletteNodeCallbacks, mockZoomableContainerStateHolder)
            }
            internal val paletteIconPreview: @Composable (() -> Unit) = @Composable {
                val columnTrait = ColumnTrait()
                // The icon and its label both come from the same ColumnTrait instance, so the
                // preview shows a matching pair.
                PaletteIcon(
                    imageVector = columnTrait.icon(),
                    iconText = columnTrait.iconText(),
                    contentDescription = "Preview icon",
                )
            }
        }
