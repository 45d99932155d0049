/*
 * Adapts a FloatValidator into a plain (String) -> ValidateResult function by forwarding each call
 * to its validate method.
 */
package io.zaltabex.presentation.inspector.parameter.view

import io.zaltabex.editor.validator.FloatValidator

internal class FloatValidatorRef18(private val receiver: FloatValidator) : (String) -> io.zaltabex.editor.validator.ValidateResult {
    override fun invoke(value: String): io.zaltabex.editor.validator.ValidateResult = receiver.validate(value)
}
