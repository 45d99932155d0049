/*
 * User preferences stored with kotlinx.serialization. The theme follows the system by default, and
 * the Java home defaults to JAVA_HOME when that variable is set, otherwise null. PathSetting keeps
 * where a path came from, and both kinds return their stored string through path().
 */
package io.zaltabex.domain.model.settings

import io.zaltabex.platform.getEnvVar
import kotlinx.serialization.Serializable

/** The user's ZaltaBex preferences. */
@Serializable
data class ComposeBuilderSettings(
    val composeBuilderDarkThemeSetting: DarkThemeSetting = DarkThemeSetting.System,
    val javaHome: PathSetting? = getEnvVar("JAVA_HOME")?.let { PathSetting.FromEnvVar("JAVA_HOME", it) },
)

@Serializable
enum class DarkThemeSetting(val label: String) {
    System("System"),
    Light("Light"),
    Dark("Dark"),
}

/** A folder path, either read from an environment variable or chosen locally. */
@Serializable
sealed class PathSetting {
    abstract fun path(): String

    @Serializable
    data class FromEnvVar(val envVarName: String, val value: String) : PathSetting() {
        override fun path() = value
    }

    @Serializable
    data class FromLocal(val value: String) : PathSetting() {
        override fun path() = value
    }
}
