package io.zaltabex.presentation.inspector.action.view

import io.zaltabex.editor.validator.IntValidator
import io.zaltabex.editor.validator.ValidateResult

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to IntValidator.validate on the given receiver
private class DatePickerIntValidatorB(receiver: Any) : FunctionReferenceImpl(1, receiver, IntValidator::class.java, "validate", "validate(Ljava/lang/String;)Lio/zaltabex/editor/validator/ValidateResult;", 0), (String) -> ValidateResult {
    /**
     * Receiver is typed Any, so a non-IntValidator receiver fails with ClassCastException on first
     * invoke, not at construction.
     */
    override fun invoke(p0: String): ValidateResult = (receiver as IntValidator).validate(p0)
}
