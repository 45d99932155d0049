/*
 * Stores one config key and value through the config repository.
 */
package io.zaltabex.domain.git.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.git.interfaces.IGitConfigRepository
import io.zaltabex.domain.git.model.SaveConfigRequest

open class SaveGitConfigUseCase(
    private val repository: IGitConfigRepository,
) : UseCaseIn<SaveConfigRequest>() {

    /**
     * Key and value pass through unchecked, and the use case gives its caller no result.
     */
    override val block: suspend (SaveConfigRequest) -> Unit = { request ->
        repository.saveConfig(request.key, request.value)
    }
}
