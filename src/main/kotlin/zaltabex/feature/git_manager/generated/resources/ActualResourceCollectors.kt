/*
 * Keeps one lazily created map per Compose resource kind (drawables, strings, string arrays,
 * plurals, fonts), keyed by name, and exposes each map through an extension property on Res. The
 * getters hand out the backing map itself, not a copy, so callers see any entries added later.
 */
package zaltabex.feature.git_manager.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * LinkedHashMap keeps keys in insertion order, so iteration follows the order entries were put in;
 * by lazy creates the map on first access and, by default, synchronizes that first creation.
 */
@OptIn(InternalResourceApi::class)
private val drawableResourcesMap: MutableMap<String, DrawableResource> by lazy {
    LinkedHashMap<String, DrawableResource>()
}

@OptIn(InternalResourceApi::class)
private val stringResourcesMap: MutableMap<String, StringResource> by lazy {
    LinkedHashMap<String, StringResource>()
}

@OptIn(InternalResourceApi::class)
private val stringArrayResourcesMap: MutableMap<String, StringArrayResource> by lazy {
    LinkedHashMap<String, StringArrayResource>()
}

@OptIn(InternalResourceApi::class)
private val pluralStringResourcesMap: MutableMap<String, PluralStringResource> by lazy {
    LinkedHashMap<String, PluralStringResource>()
}

@OptIn(InternalResourceApi::class)
private val fontResourcesMap: MutableMap<String, FontResource> by lazy {
    LinkedHashMap<String, FontResource>()
}

/**
 * The Map type gives callers through Res a read-only view, but the object is still the mutable map
 * above.
 */
@OptIn(InternalResourceApi::class)
public val Res.allDrawableResources: Map<String, DrawableResource>
    get() = drawableResourcesMap

@OptIn(InternalResourceApi::class)
public val Res.allStringResources: Map<String, StringResource>
    get() = stringResourcesMap

@OptIn(InternalResourceApi::class)
public val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = stringArrayResourcesMap

@OptIn(InternalResourceApi::class)
public val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = pluralStringResourcesMap

@OptIn(InternalResourceApi::class)
public val Res.allFontResources: Map<String, FontResource>
    get() = fontResourcesMap
