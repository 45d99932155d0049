/*
 * Wraps a DpValidator as a plain (String) -> ValidateResult function, so it fits where a lambda is
 * expected.
 */
package io.zaltabex.presentation.inspector.parameter.view

import io.zaltabex.editor.validator.DpValidator
import io.zaltabex.editor.validator.ValidateResult

private class DpValidatorRef11(
    private val validator: DpValidator,
) : (String) -> ValidateResult {
    override fun invoke(p1: String): ValidateResult {
        return validator.validate(p1)
    }
}
