/*
 * Adapts a DpValidator into a plain (String) -> ValidateResult function by forwarding each call to
 * its validate method.
 */
package io.zaltabex.presentation.inspector.parameter.view

import io.zaltabex.editor.validator.DpValidator

internal class DpValidatorRef6(private val receiver: DpValidator) : (String) -> io.zaltabex.editor.validator.ValidateResult {
    override fun invoke(value: String): io.zaltabex.editor.validator.ValidateResult = receiver.validate(value)
}
