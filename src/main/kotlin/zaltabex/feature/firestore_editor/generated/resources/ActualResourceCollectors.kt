/*
 * Gives Res a name-keyed lookup map for each resource kind: drawables, strings, string arrays,
 * plurals and fonts. Each map comes from its own lazy, built on first read of its property and
 * then shared by every later read. Every map starts empty.
 */
package zaltabex.feature.firestore_editor.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Created mutable but typed as a read-only Map, so callers going through these properties cannot
 * add entries.
 */
private val drawableResourcesLazy: Lazy<Map<String, DrawableResource>> = lazy { mutableMapOf<String, DrawableResource>() }
private val stringResourcesLazy: Lazy<Map<String, StringResource>> = lazy { mutableMapOf<String, StringResource>() }
private val stringArrayResourcesLazy: Lazy<Map<String, StringArrayResource>> = lazy { mutableMapOf<String, StringArrayResource>() }
private val pluralStringResourcesLazy: Lazy<Map<String, PluralStringResource>> = lazy { mutableMapOf<String, PluralStringResource>() }
private val fontResourcesLazy: Lazy<Map<String, FontResource>> = lazy { mutableMapOf<String, FontResource>() }

/**
 * Delegating to the Lazy defers building the map until first access; the Res receiver only scopes
 * where the property can be named.
 */
internal val Res.allDrawableResources: Map<String, DrawableResource> by drawableResourcesLazy

internal val Res.allStringResources: Map<String, StringResource> by stringResourcesLazy

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by stringArrayResourcesLazy

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by pluralStringResourcesLazy

internal val Res.allFontResources: Map<String, FontResource> by fontResourcesLazy
