/*
 * Exposes name-to-resource maps on Res, one per kind: drawables, strings, string arrays, plurals
 * and fonts. Each map is created empty by its Lazy on first read. The backing Lazy holds a
 * MutableMap, but the extension property exposes it only as a read-only Map.
 */
package zaltabex.feature.settings.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * A val delegated to a Lazy returns the Lazy's value, so every read of allDrawableResources yields
 * this same map instance.
 */
private val allDrawableResourcesDelegate: Lazy<MutableMap<String, DrawableResource>> = lazy { mutableMapOf() }

internal val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesDelegate

private val allStringResourcesDelegate: Lazy<MutableMap<String, StringResource>> = lazy { mutableMapOf() }

internal val Res.allStringResources: Map<String, StringResource> by allStringResourcesDelegate

private val allStringArrayResourcesDelegate: Lazy<MutableMap<String, StringArrayResource>> = lazy { mutableMapOf() }

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by allStringArrayResourcesDelegate

private val allPluralStringResourcesDelegate: Lazy<MutableMap<String, PluralStringResource>> = lazy { mutableMapOf() }

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by allPluralStringResourcesDelegate

private val allFontResourcesDelegate: Lazy<MutableMap<String, FontResource>> = lazy { mutableMapOf() }

internal val Res.allFontResources: Map<String, FontResource> by allFontResourcesDelegate
