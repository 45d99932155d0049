// Stand-in for the KMAuth sign-in library (not served here): only the members ZaltaBex calls.
package com.sunildhiman90.kmauth.supabase.model

import com.sunildhiman90.kmauth.core.KMAuthUser

enum class SupabaseOAuthProvider { GitHub }

data class SupabaseUser(val id: String, val email: String?, val name: String?)

fun SupabaseUser.toKMAuthUser() = KMAuthUser(id = id, name = name, email = email)
