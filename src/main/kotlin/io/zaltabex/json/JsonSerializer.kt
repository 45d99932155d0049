package io.zaltabex.json

import kotlinx.serialization.json.Json

/** The JSON format of saved data: lenient to unknown keys, so older files still load. */
val jsonSerializer = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    prettyPrint = true
}
