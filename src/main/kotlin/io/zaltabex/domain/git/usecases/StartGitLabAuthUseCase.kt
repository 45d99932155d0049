/*
 * Begins a GitLab device flow through the auth repository and returns the resulting
 * DeviceFlowState.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseOut
import io.zaltabex.domain.git.interfaces.IGitAuthRepository
import io.zaltabex.domain.git.model.DeviceFlowState

open class StartGitLabAuthUseCase(
    private val repository: IGitAuthRepository,
) : UseCaseOut<DeviceFlowState>() {
    /**
     * A failed result from the repository is rethrown as an exception.
     */
    override val block: suspend () -> DeviceFlowState = {
        repository.startGitLabDeviceFlow().getOrThrow()
    }
}
