/*
 * Persists the given user through UserSaver; the input may be null, and it is passed to saveUser
 * unchanged.
 */
package io.zaltabex.domain.app.usecases

import com.sunildhiman90.kmauth.core.KMAuthUser

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.platform.UserSaver

open class SaveUserUseCase(
    private val repository: UserSaver,
) : UseCaseIn<KMAuthUser?>() {
    override val block: suspend (input: KMAuthUser?) -> Unit = { user ->
        repository.saveUser(user)
    }
}
