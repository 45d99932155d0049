package io.zaltabex.presentation.inspector.action.view

import io.zaltabex.editor.validator.IntValidator
import io.zaltabex.editor.validator.ValidateResult


// Bound reference to IntValidator.validate on the given receiver
private class DatePickerIntValidatorA(private val receiver: Any) : (String) -> ValidateResult {
    /**
     * Receiver is typed Any, so a non-IntValidator receiver fails with ClassCastException on first
     * invoke, not at construction.
     */
    override fun invoke(p0: String): ValidateResult = (receiver as IntValidator).validate(p0)
}
