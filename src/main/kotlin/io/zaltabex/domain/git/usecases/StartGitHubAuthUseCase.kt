/*
 * Starts the GitHub device flow and returns its DeviceFlowState, taking no input.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseOut
import io.zaltabex.domain.git.interfaces.IGitAuthRepository
import io.zaltabex.domain.git.model.DeviceFlowState

open class StartGitHubAuthUseCase(
    private val repository: IGitAuthRepository,
) : UseCaseOut<DeviceFlowState>() {

    /**
     * A failed start is rethrown by getOrThrow instead of being returned.
     */
    override val block: suspend () -> DeviceFlowState = {
        repository.startGitHubDeviceFlow().getOrThrow()
    }
}
