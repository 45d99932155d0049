/*
 * Validates platform settings, returning a readable message per problem or null when a value is
 * acceptable. validate applies the single-field checks to a PlatformHolder, adds
 * min-versus-compile SDK ordering checks, and collects everything into a PlatformValidation.
 */
package io.zaltabex.domain.platform.model

import io.zaltabex.domain.model.project.platform.PlatformHolder

object PlatformValidator {

    /**
     * Accepts exactly three dot-separated numeric parts, so 2.2.0 passes but 2.2 fails.
     */
    private val semverRegex = Regex(
        """^\d+\.\d+\.\d+$"""
    )

    /**
     * Accepts one to three numeric parts, so 14, 14.0 and 14.0.0 all pass.
     */
    private val iosVersionRegex = Regex(
        """^\d+(\.\d+){0,2}$"""
    )

    fun kotlinVersion(v: String): String? =
        when {
            v.isBlank() -> "Required"
            !semverRegex.matches(v) ->
                "Invalid format. Example: 2.2.0"
            else -> null
        }

    fun sdkVersion(
        v: String,
        min: Int = 21,
        max: Int = 36
    ): String? {

        val n = v.toIntOrNull()
            ?: return "Must be a number"

        // Bounds are inclusive: with the defaults, 21 and 36 pass while 20 and 37 fail.
        return if (n in min..max) null
        else "Must be between $min and $max"
    }

    fun iosVersion(v: String): String? =
        when {
            v.isBlank() -> "Required"
            !iosVersionRegex.matches(v) ->
                "Invalid format. Example: 14.0.0"
            else -> null
        }

    fun validate(
        p: PlatformHolder
    ): PlatformValidation {

        // A range error takes precedence; otherwise min 30 with compile 28 yields Must be ≤
        // Compile SDK (28).
        val minSdkError =
            sdkVersion(p.minSdkVersion.toString())
                ?: if (p.minSdkVersion >
                    p.compileSdkVersion
                ) {
                    "Must be ≤ Compile SDK (${p.compileSdkVersion})"
                } else null

        // Mirrors the min SDK check, so a bad ordering flags both fields when both are in range.
        val compileSdkError =
            sdkVersion(p.compileSdkVersion.toString())
                ?: if (p.compileSdkVersion <
                    p.minSdkVersion
                ) {
                    "Must be ≥ Min SDK (${p.minSdkVersion})"
                } else null

        return PlatformValidation(

            kotlinVersion =
                kotlinVersion(
                    p.kotlinVersion
                ),

            minSdk = minSdkError,

            compileSdk =
                compileSdkError,

            targetSdk =
                sdkVersion(
                    p.targetSdkVersion.toString()
                ),

            minIos =
                iosVersion(
                    p.minIosVersion
                )
        )
    }
}
