// Stand-in for the KMAuth sign-in library (not served here): only the members ZaltaBex calls.
package com.sunildhiman90.kmauth.supabase

import com.sunildhiman90.kmauth.core.KMAuthManager
import com.sunildhiman90.kmauth.supabase.model.SupabaseOAuthProvider
import com.sunildhiman90.kmauth.supabase.model.SupabaseUser

object KMAuthSupabase {
    val authManager = SupabaseAuthManager()
}

/** Stand-in Supabase OAuth: signs in as the settings' user (see [KMAuthManager]) for any provider. */
class SupabaseAuthManager internal constructor() {
    private val manager = KMAuthManager("supabase")

    suspend fun signInWith(provider: SupabaseOAuthProvider): Result<SupabaseUser?> =
        manager.signIn().map { SupabaseUser(id = "${provider.name.lowercase()}:${it.email}", email = it.email, name = it.name) }

    suspend fun signOut() = manager.signOut()
}
