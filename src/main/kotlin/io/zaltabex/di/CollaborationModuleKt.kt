package io.zaltabex.di

import androidx.compose.ui.graphics.Color

import io.zaltabex.logger.DBLogger
import io.zaltabex.platform.getEnvVar
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.realtime.Realtime

/**
 * Supabase project URL and key, from the settings `zaltabex.supabase.url` / SUPABASE_URL and
 * `zaltabex.supabase.key` / SUPABASE_KEY; left empty, live collaboration is disabled.
 */
private val SUPABASE_URL: String get() = System.getProperty("zaltabex.supabase.url") ?: getEnvVar("SUPABASE_URL").orEmpty()
private val SUPABASE_KEY: String get() = System.getProperty("zaltabex.supabase.key") ?: getEnvVar("SUPABASE_KEY").orEmpty()

internal fun buildRealtimeSupabaseClient(): SupabaseClient? {
    // If either value is missing there is no client, and presence falls back to the no-op
    // repository.
    if (SUPABASE_URL.isEmpty() || SUPABASE_KEY.isEmpty()) {
        DBLogger.w { "Supabase not configured — live collaborative cursors disabled" }
        return null
    }
    return createSupabaseClient(
        supabaseUrl = SUPABASE_URL,
        supabaseKey = SUPABASE_KEY,
    ) {
        // Only Realtime is installed; this client serves presence and content sync.
        install(Realtime)
    }
}

/** Converts a Compose [Color] to an HTML hex string ("#RRGGBB") for the presence participant color. */
internal fun Color.toHex(): String {
    // Truncates rather than rounds, e.g. 0.5f gives 127, which is "7F".
    val r = (red * 255).toInt()
    val g = (green * 255).toInt()
    val b = (blue * 255).toInt()
    val hex = "0123456789ABCDEF"
    // Splits into high and low nibbles, e.g. 255 gives 15 and 15, which is "FF".
    fun toHexByte(v: Int) = "${hex[(v / 16).coerceIn(0, 15)]}${hex[(v % 16).coerceIn(0, 15)]}"
    return "#${toHexByte(r)}${toHexByte(g)}${toHexByte(b)}"
}
