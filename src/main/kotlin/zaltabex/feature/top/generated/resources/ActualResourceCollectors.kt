/*
 * Five read-only resource maps for this module, each backed by its own LinkedHashMap.
 */
package zaltabex.feature.top.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Every collector here is an empty map built once on first access, so looking up any resource name
 * returns null.
 */
@OptIn(InternalResourceApi::class)
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    // The key and value types are inferred from the property's declared Map type.
    LinkedHashMap()
}

/**
 * Each property has its own lazy, so reading one map does not build the others.
 */
@OptIn(InternalResourceApi::class)
public val Res.allStringResources: Map<String, StringResource> by lazy {
    LinkedHashMap()
}

@OptIn(InternalResourceApi::class)
public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    LinkedHashMap()
}

@OptIn(InternalResourceApi::class)
public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    LinkedHashMap()
}

/**
 * Kotlin's default lazy is synchronized, so concurrent first reads get the same map.
 */
@OptIn(InternalResourceApi::class)
public val Res.allFontResources: Map<String, FontResource> by lazy {
    LinkedHashMap()
}
