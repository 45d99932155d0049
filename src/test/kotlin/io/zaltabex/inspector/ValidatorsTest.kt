/*
 * Unit tests of the inspector field validators. Every validate call returns ValidateResult.Success
 * or Failure, and ok or fails asserts which one, printing the actual result on a mismatch. Cases
 * are grouped by kind: whole numbers, decimals, dp sizes and corners, fractions, and Kotlin
 * identifiers. Each group probes bounds, empty input, sign and malformed text.
 */
package io.zaltabex.inspector

import io.zaltabex.editor.validator.AlphaValidator
import io.zaltabex.editor.validator.CornerValidator
import io.zaltabex.editor.validator.DpValidator
import io.zaltabex.editor.validator.FillValidator
import io.zaltabex.editor.validator.FloatValidator
import io.zaltabex.editor.validator.IntValidator
import io.zaltabex.editor.validator.KotlinVariableNameValidator
import io.zaltabex.editor.validator.NotEmptyNotLessThanZeroIntValidator
import io.zaltabex.editor.validator.SizeValidator
import io.zaltabex.editor.validator.ValidateResult
import kotlin.test.Test
import kotlin.test.assertTrue

/** The rules of the inspector fields' validators, with their edge cases. */
class ValidatorsTest {
    private fun ok(result: ValidateResult) = assertTrue(result is ValidateResult.Success, "expected success, got $result")
    private fun fails(result: ValidateResult) = assertTrue(result is ValidateResult.Failure, "expected failure, got $result")

    @Test
    fun wholeNumbersRespectBoundsAndRejectEmptyOrDecimals() {
        // Both bounds are inclusive: 0 and 40 pass, while 41 and -1 fail.
        val steps = IntValidator(maxValue = 40, minValue = 0)
        ok(steps.validate("0"))
        ok(steps.validate("40"))
        fails(steps.validate("41"))
        fails(steps.validate("-1"))
        // Unlike the dp validators, an empty string fails here.
        fails(steps.validate(""))
        fails(steps.validate("2.5"))
        // With no bounds given, negative values pass.
        ok(IntValidator().validate("-7"))

        val count = NotEmptyNotLessThanZeroIntValidator()
        // Zero counts as "not less than zero" and passes.
        ok(count.validate("0"))
        ok(count.validate("12"))
        fails(count.validate(""))
        fails(count.validate("-3"))
        fails(count.validate("abc"))
    }

    @Test
    fun decimalsFollowSignEmptinessAndRange() {
        ok(FloatValidator().validate("-1.5"))
        fails(FloatValidator().validate(""))
        // "NaN" fails even though Kotlin's toFloat would parse it.
        fails(FloatValidator().validate("NaN"))
        // Only a dot works as the decimal separator.
        fails(FloatValidator().validate("1,5"))

        // With both positional flags false, negative input and empty input both fail.
        val speed = FloatValidator(false, false)
        ok(speed.validate("1.0"))
        fails(speed.validate("-0.5"))
        fails(speed.validate(""))
        fails(FloatValidator(allowLessThanZero = false).validate("-2"))

        // The range 0 to 1 is inclusive, so 1.01 and -0.01 fall just outside it.
        val sliderValue = FloatValidator(maxValue = 1.0f, minValue = 0.0f)
        ok(sliderValue.validate("0"))
        ok(sliderValue.validate("1"))
        fails(sliderValue.validate("1.01"))
        fails(sliderValue.validate("-0.01"))
    }

    @Test
    fun dpSizesAreWholeNonNegativeNumbersOrEmpty() {
        // Callers read "" as 0dp / unspecified and parse the rest with toInt or toFloat.
        listOf(DpValidator()::validate, SizeValidator()::validate).forEach { validate ->
            ok(validate(""))
            // DpValidator and SizeValidator share these rules: empty passes, only non-negative
            // whole numbers pass, and unit suffixes are rejected.
            ok(validate("0"))
            ok(validate("12"))
            fails(validate("12.5"))
            fails(validate("-1"))
            fails(validate("12dp"))
        }
        // isPositiveValue rejects 0 but still lets an empty field through.
        val gap = DpValidator(isPositiveValue = true)
        fails(gap.validate("0"))
        ok(gap.validate("8"))
        ok(gap.validate(""))

        // Corners are parsed without an empty check, so an empty corner must not pass.
        fails(CornerValidator().validate(""))
        ok(CornerValidator().validate("4"))
        fails(CornerValidator().validate("-4"))
    }

    @Test
    fun fractionsStayBetweenZeroAndOne() {
        listOf(FillValidator()::validate, AlphaValidator()::validate).forEach { validate ->
            ok(validate(""))
            // Both ends are inclusive, so 0 and 1 pass and 1.5 fails. Non-numeric text fails.
            ok(validate("0"))
            ok(validate("0.5"))
            ok(validate("1"))
            fails(validate("1.5"))
            fails(validate("-0.1"))
            fails(validate("half"))
        }
    }

    @Test
    fun variableNamesAreKotlinIdentifiersButNotKeywords() {
        val validator = KotlinVariableNameValidator()
        // An identifier may start with a letter or an underscore and contain digits after the
        // first character.
        ok(validator.validate("userName"))
        ok(validator.validate("_count2"))
        fails(validator.validate(""))
        fails(validator.validate("2items"))
        fails(validator.validate("user name"))
        // "val" and "class" are well formed but are keywords, so they are rejected.
        fails(validator.validate("val"))
        fails(validator.validate("class"))
        // "título-1" fails; it holds a hyphen, which no identifier allows.
        fails(validator.validate("título-1"))
    }
}
