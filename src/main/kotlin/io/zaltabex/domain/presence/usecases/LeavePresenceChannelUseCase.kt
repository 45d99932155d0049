/*
 * Leaves a collaboration channel by calling PresenceRepository.leaveChannel in a parameterless
 * suspend block.
 */
package io.zaltabex.domain.presence.usecases

import io.zaltabex.domain.UseCase
import io.zaltabex.domain.presence.interfaces.PresenceRepository

/**
 * Use case for leaving a collaboration channel.
 */
open class LeavePresenceChannelUseCase(private val repository: PresenceRepository) : UseCase() {
    /**
     * No input is given, so which channel is left rests with the repository.
     */
    override val block: suspend () -> Unit = {
        repository.leaveChannel()
    }
}
