/*
 * Gives Res one String-keyed table per resource kind (drawables, strings, string arrays, plurals,
 * fonts), each created lazily on first access and exposed only as a read-only Map.
 */
package zaltabex.feature.string_editor.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * With by lazy, one map is built on the first read and that same instance is returned after,
 * shared by every caller; typing it as Map keeps callers from adding entries.
 */
internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy { mutableMapOf<String, DrawableResource>() }

internal val Res.allStringResources: Map<String, StringResource> by lazy { mutableMapOf<String, StringResource>() }

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy { mutableMapOf<String, StringArrayResource>() }

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy { mutableMapOf<String, PluralStringResource>() }

internal val Res.allFontResources: Map<String, FontResource> by lazy { mutableMapOf<String, FontResource>() }
