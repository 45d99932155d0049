/*
 * Keeps one lazily created, insertion-ordered map for each Compose resource kind and exposes each
 * one through a read-only extension property on Res. No code here adds entries to the maps, so as
 * shown they stay empty.
 */
package zaltabex.feature.collaboration.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The map is built on its first read, and every later read gets the same instance.
 */
private val drawableResourceMap by lazy {
    LinkedHashMap<String, DrawableResource>()
}

private val stringResourceMap by lazy {
    LinkedHashMap<String, StringResource>()
}

private val stringArrayResourceMap by lazy {
    LinkedHashMap<String, StringArrayResource>()
}

private val pluralStringResourceMap by lazy {
    LinkedHashMap<String, PluralStringResource>()
}

private val fontResourceMap by lazy {
    LinkedHashMap<String, FontResource>()
}

/**
 * Typed as Map rather than LinkedHashMap, so callers see a read-only type that still iterates in
 * insertion order.
 */
internal val Res.allDrawableResources: Map<String, DrawableResource> get() = drawableResourceMap

internal val Res.allStringResources: Map<String, StringResource> get() = stringResourceMap

internal val Res.allStringArrayResources: Map<String, StringArrayResource> get() = stringArrayResourceMap

internal val Res.allPluralStringResources: Map<String, PluralStringResource> get() = pluralStringResourceMap

internal val Res.allFontResources: Map<String, FontResource> get() = fontResourceMap
