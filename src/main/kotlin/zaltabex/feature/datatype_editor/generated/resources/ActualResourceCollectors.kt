/*
 * Gives Res one lookup table per resource kind, keyed by name: drawables, strings, string arrays,
 * plural strings and fonts. Each map is built lazily on its first read, and that same instance is
 * returned on every later read.
 */
package zaltabex.feature.datatype_editor.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    // The map starts empty and nothing here fills it, so any lookup by name returns null; the
    // read-only Map type keeps callers from adding entries.
    mutableMapOf<String, DrawableResource>()
}

@OptIn(InternalResourceApi::class)
val Res.allStringResources: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>()
}

@OptIn(InternalResourceApi::class)
val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>()
}

@OptIn(InternalResourceApi::class)
val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>()
}

@OptIn(InternalResourceApi::class)
val Res.allFontResources: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>()
}
