/*
 * Adapts an AlphaValidator into a (String) -> ValidateResult function that hands each text to its
 * validate method.
 */
package io.zaltabex.presentation.inspector.parameter.view

import io.zaltabex.editor.validator.AlphaValidator
import io.zaltabex.editor.validator.ValidateResult

private class AlphaValidatorReference(
    private val receiver: AlphaValidator
) : (String) -> ValidateResult {
    override fun invoke(text: String) = receiver.validate(text)
}
