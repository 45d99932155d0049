/*
 * Holds one optional error message per platform setting, where null means that setting passed
 * validation.
 */
package io.zaltabex.domain.platform.model

data class PlatformValidation(
    val kotlinVersion: String? = null,
    val minSdk: String? = null,
    val compileSdk: String? = null,
    val targetSdk: String? = null,
    val minIos: String? = null
) {

    /**
     * True when at least one field carries a message.
     */
    val hasErrors: Boolean
        get() = listOf(
            kotlinVersion,
            minSdk,
            compileSdk,
            targetSdk,
            minIos
        ).any { it != null }
}
