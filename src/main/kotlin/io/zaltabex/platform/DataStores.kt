/*
 * Builds the settings store over settings.properties in the app data folder. It uses that store to
 * keep the signed-in KMAuthUser as one JSON object under the key auth.user. Saving null deletes
 * the key, and loading gives null when the key is missing or the object has no id.
 */
package io.zaltabex.platform

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.json.jsonSerializer
import io.zaltabex.platform.datastore.PlatformDataStore
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A new store object is made on each call, always over the same file.
 */
fun getOrCreateDataStore(): PlatformDataStore = PlatformDataStore(appDataDir.resolve("settings.properties"))

/** Keeps the signed-in user between runs. */
interface UserSaver {
    suspend fun loadUser(): KMAuthUser?

    suspend fun saveUser(user: KMAuthUser?)

    suspend fun deleteUser()
}

fun createLocalUserSaver(): UserSaver = LocalUserSaver(getOrCreateDataStore())

private class LocalUserSaver(private val store: PlatformDataStore) : UserSaver {
    override suspend fun loadUser(): KMAuthUser? {
        val fields = store.getString(KEY)?.let { jsonSerializer.parseToJsonElement(it).jsonObject } ?: return null
        fun field(name: String) = fields[name]?.jsonPrimitive?.content
        return KMAuthUser(
            id = field("id") ?: return null,
            idToken = field("idToken"),
            accessToken = field("accessToken"),
            name = field("name"),
            email = field("email"),
            phoneNumber = field("phoneNumber"),
            profilePicUrl = field("profilePicUrl"),
        )
    }

    override suspend fun saveUser(user: KMAuthUser?) {
        if (user == null) return deleteUser()
        val fields = mapOf(
            "id" to user.id, "idToken" to user.idToken, "accessToken" to user.accessToken, "name" to user.name,
            "email" to user.email, "phoneNumber" to user.phoneNumber, "profilePicUrl" to user.profilePicUrl,
        )
        // Null fields are left out of the object rather than written as JSON null, so loadUser
        // finds them missing and reads them back as null.
        store.putString(KEY, JsonObject(fields.filterValues { it != null }.mapValues { JsonPrimitive(it.value) }).toString())
    }

    override suspend fun deleteUser() = store.remove(KEY)

    private companion object {
        const val KEY = "auth.user"
    }
}
