/*
 * Turns each picked Color into an edited parameter written to shared state, so it can be used
 * wherever a (Color) -> Unit callback is expected.
 */
package io.zaltabex.presentation.inspector.component.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import io.zaltabex.domain.model.parameter.wrapper.ColorWrapper
import io.zaltabex.domain.model.project.ParameterWrapper
import io.zaltabex.domain.model.project.copy

internal class ColorChangeHandler(
    private val parameter: ParameterWrapper<*>,
    private val editedParameterWrapperState: MutableState<ParameterWrapper<*>>
) : (Color) -> Unit {

    override operator fun invoke(color: Color) {
        // Each call starts from the constructor's parameter, so a later pick replaces an earlier
        // one rather than building on it.
        editedParameterWrapperState.value = parameter.copy(
            value = ColorWrapper(null, color, null)
        )
    }
}
