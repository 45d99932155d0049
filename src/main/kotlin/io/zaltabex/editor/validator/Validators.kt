package io.zaltabex.editor.validator

/** What a validator says about a text the user typed into an inspector field. */
sealed interface ValidateResult {
    data object Success : ValidateResult

    data class Failure(val message: String) : ValidateResult
}

private fun failure(message: String): ValidateResult = ValidateResult.Failure(message)

/** A whole number between [minValue] and [maxValue]; an empty text fails. */
class IntValidator(
    private val maxValue: Int = Int.MAX_VALUE,
    private val minValue: Int = Int.MIN_VALUE,
) {
    fun validate(input: String): ValidateResult {
        val value = input.trim().toIntOrNull() ?: return failure("Debe ser un número entero")
        return when {
            value < minValue -> failure("Debe ser al menos $minValue")
            value > maxValue -> failure("Debe ser como máximo $maxValue")
            else -> ValidateResult.Success
        }
    }
}

/**
 * A decimal number. [allowLessThanZero] = false rejects negatives; [allowEmpty] accepts an empty text
 * (the caller then treats it as "no value"). [maxValue]/[minValue] bound it.
 */
class FloatValidator(
    private val allowLessThanZero: Boolean = true,
    private val allowEmpty: Boolean = false,
    private val maxValue: Float = Float.MAX_VALUE,
    private val minValue: Float = -Float.MAX_VALUE,
) {
    fun validate(input: String): ValidateResult {
        if (input.isEmpty()) return if (allowEmpty) ValidateResult.Success else failure("No puede estar vacío")
        val value = input.trim().toFloatOrNull()?.takeIf { it.isFinite() } ?: return failure("Debe ser un número")
        return when {
            !allowLessThanZero && value < 0f -> failure("No puede ser negativo")
            value < minValue -> failure(if (minValue == Float.MIN_VALUE) "Debe ser mayor que 0" else "Debe ser al menos $minValue")
            value > maxValue -> failure("Debe ser como máximo $maxValue")
            else -> ValidateResult.Success
        }
    }
}

/**
 * A size in dp as the inspectors show it: a whole number, never negative (callers parse it with
 * toInt or toFloat alike); empty is accepted as 0. [isPositiveValue] also rejects 0.
 */
class DpValidator(private val isPositiveValue: Boolean = false) {
    fun validate(input: String): ValidateResult {
        if (input.isEmpty()) return ValidateResult.Success
        val value = input.trim().toIntOrNull() ?: return failure("Debe ser un número entero de dp")
        return when {
            value < 0 -> failure("No puede ser negativo")
            isPositiveValue && value == 0 -> failure("Debe ser mayor que 0")
            else -> ValidateResult.Success
        }
    }
}

/** A fill fraction from 0 to 1; empty is accepted. */
class FillValidator {
    fun validate(input: String): ValidateResult = fraction(input)
}

/** An alpha/progress fraction from 0 to 1; empty is accepted (no value). */
class AlphaValidator {
    fun validate(input: String): ValidateResult = fraction(input)
}

private fun fraction(input: String): ValidateResult {
    if (input.isEmpty()) return ValidateResult.Success
    val value = input.trim().toFloatOrNull()?.takeIf { it.isFinite() } ?: return failure("Debe ser un número")
    return if (value in 0f..1f) ValidateResult.Success else failure("Debe estar entre 0 y 1")
}

/** A width, height or elevation in dp: empty (unspecified) or a whole number of at least 0. */
class SizeValidator {
    fun validate(input: String): ValidateResult = DpValidator().validate(input)
}

/** A corner size in dp: a whole number of at least 0; an empty text fails. */
class CornerValidator {
    fun validate(input: String): ValidateResult =
        if (input.isEmpty()) failure("No puede estar vacío") else DpValidator().validate(input)
}

/** A whole number of at least 0; an empty text fails. */
class NotEmptyNotLessThanZeroIntValidator {
    fun validate(input: String): ValidateResult = IntValidator(minValue = 0).validate(input)
}

/** A name usable as a Kotlin variable: a letter or `_` first, then letters, digits or `_`, and no hard keyword. */
class KotlinVariableNameValidator {
    fun validate(input: String): ValidateResult = when {
        input.isEmpty() -> failure("No puede estar vacío")
        !identifier.matches(input) -> failure("Solo letras, dígitos y _, sin empezar por un dígito")
        input in hardKeywords -> failure("\"$input\" es una palabra reservada de Kotlin")
        else -> ValidateResult.Success
    }

    private companion object {
        val identifier = Regex("[A-Za-z_][A-Za-z0-9_]*")
        val hardKeywords = setOf(
            "as", "break", "class", "continue", "do", "else", "false", "for", "fun", "if", "in", "interface",
            "is", "null", "object", "package", "return", "super", "this", "throw", "true", "try", "typealias",
            "typeof", "val", "var", "when", "while",
        )
    }
}
