/*
 * Starts Apple sign-in and returns the user; getOrThrow rethrows a failed result as its exception
 * instead of returning null.
 */
package io.zaltabex.domain.app.usecases

import com.sunildhiman90.kmauth.apple.KMAuthApple
import com.sunildhiman90.kmauth.core.KMAuthUser

import io.zaltabex.domain.UseCaseOut

open class SignInWithAppleUseCase() : UseCaseOut<KMAuthUser?>() {
    override val block: suspend () -> KMAuthUser? = {
        KMAuthApple.appleAuthManager.signIn().getOrThrow()
    }
}
