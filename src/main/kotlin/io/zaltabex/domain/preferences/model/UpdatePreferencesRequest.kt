/*
 * Models one preference change per subclass; each subclass carries the project it targets.
 */
package io.zaltabex.domain.preferences.model

import io.zaltabex.domain.model.project.Project

sealed class UpdatePreferencesRequest {
    abstract val project: Project

    data class AppName(override val project: Project, val name: String) : UpdatePreferencesRequest()

    data class PackageName(override val project: Project, val name: String) : UpdatePreferencesRequest()

    /**
     * A null screenId is allowed and is written to the project's login screen setting as is.
     */
    data class LoginScreen(override val project: Project, val screenId: String?) : UpdatePreferencesRequest()
}
