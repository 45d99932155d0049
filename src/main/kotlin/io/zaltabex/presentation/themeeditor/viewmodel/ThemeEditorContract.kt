/*
 * Declares what ThemeEditorViewModel handles: a new colour or a reset for one
 * Material3ColorWrapper role. The state carries only BaseState's loading flag and error. There are
 * no effects.
 */
package io.zaltabex.presentation.themeeditor.viewmodel

import androidx.compose.ui.graphics.Color
import io.zaltabex.domain.model.parameter.wrapper.Material3ColorWrapper
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

/** Events and state of the theme editor. */
class ThemeEditorContract {
    sealed interface Event : UIEvent {
        /**
         * Sent only with a colour that has already parsed or come from a swatch.
         */
        data class OnColorChanged(val role: Material3ColorWrapper, val color: Color) : Event

        /** Back to the Material 3 default of [role]. */
        data class OnColorReset(val role: Material3ColorWrapper) : Event
    }

    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
    ) : BaseState

    sealed interface Effect : UIEffect
}
