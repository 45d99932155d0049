/*
 * Reads the stored user back through UserSaver; the result can be null, so callers must handle an
 * absent user.
 */
package io.zaltabex.domain.app.usecases

import com.sunildhiman90.kmauth.core.KMAuthUser

import io.zaltabex.domain.UseCaseOut
import io.zaltabex.platform.UserSaver

open class LoadSavedUserUseCase(
    private val repository: UserSaver,
) : UseCaseOut<KMAuthUser?>() {
    override val block: suspend () -> KMAuthUser? = {
        repository.loadUser()
    }
}
