/*
 * Starts Google sign-in; getOrThrow turns a failed result into a thrown exception, so errors reach
 * the caller rather than null.
 */
package io.zaltabex.domain.app.usecases

import com.sunildhiman90.kmauth.core.KMAuthUser
import com.sunildhiman90.kmauth.google.KMAuthGoogle

import io.zaltabex.domain.UseCaseOut

open class SignInWithGoogleUseCase() : UseCaseOut<KMAuthUser?>() {
    override val block: suspend () -> KMAuthUser? = {
        KMAuthGoogle.googleAuthManager.signIn().getOrThrow()
    }
}
