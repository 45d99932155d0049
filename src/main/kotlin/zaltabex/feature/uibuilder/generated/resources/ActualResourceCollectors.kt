/*
 * Adds read-only name-to-resource map properties on Res, one per Compose resource kind; each map
 * is created lazily on first read and is empty here.
 */
package zaltabex.feature.uibuilder.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Lookups by any name return null, since nothing shown adds entries.
 */
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy { mutableMapOf() }

public val Res.allStringResources: Map<String, StringResource> by lazy { mutableMapOf() }

public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy { mutableMapOf() }

public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy { mutableMapOf() }

public val Res.allFontResources: Map<String, FontResource> by lazy { mutableMapOf() }
