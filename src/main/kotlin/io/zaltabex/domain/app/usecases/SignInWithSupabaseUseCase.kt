/*
 * Signs in through the Supabase auth manager with a chosen OAuth provider and returns the mapped
 * user, or null.
 */
package io.zaltabex.domain.app.usecases

import com.sunildhiman90.kmauth.core.KMAuthUser
import com.sunildhiman90.kmauth.supabase.KMAuthSupabase
import com.sunildhiman90.kmauth.supabase.model.SupabaseOAuthProvider
import com.sunildhiman90.kmauth.supabase.model.toKMAuthUser

import io.zaltabex.domain.UseCaseInOut

class SignInWithSupabaseUseCase  : UseCaseInOut<SupabaseOAuthProvider, KMAuthUser?>() {

    /**
     * getOrThrow turns a failed sign-in into a thrown exception, while a successful but null
     * result gives null.
     */
    override val block: suspend (input: SupabaseOAuthProvider) -> KMAuthUser? = {
        val result = KMAuthSupabase.authManager.signInWith(it).getOrThrow();
        if (result != null) {
            result.toKMAuthUser()
        } else {
            null
        }
    }
}
