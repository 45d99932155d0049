/*
 * Loads the stored Git configuration by handing the call to the config repository, as a use case
 * that takes no input.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseOut
import io.zaltabex.domain.git.interfaces.IGitConfigRepository
import io.zaltabex.domain.git.model.GitConfig

open class LoadGitConfigUseCase(private val repository: IGitConfigRepository) : UseCaseOut<GitConfig>() {
    override val block: suspend () -> GitConfig = {
        repository.loadConfig()
    }
}
