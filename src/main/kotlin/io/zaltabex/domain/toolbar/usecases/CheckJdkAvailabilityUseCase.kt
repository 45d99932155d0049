/*
 * Reports whether a Java home setting points at a valid JDK by passing its path to JdkChecker.
 */
package io.zaltabex.domain.toolbar.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.model.settings.PathSetting
import io.zaltabex.platform.wrapper.JdkChecker

open class CheckJdkAvailabilityUseCase : UseCaseInOut<PathSetting?, Boolean>() {
    override val block: (suspend (PathSetting?) -> Boolean) = { javaHomePath ->
        if (javaHomePath != null) {
            JdkChecker.isValidJavaHome(javaHomePath.path())
        } else {
            // With no Java home configured there is no path to check, so the result is false.
            false
        }
    }
}
