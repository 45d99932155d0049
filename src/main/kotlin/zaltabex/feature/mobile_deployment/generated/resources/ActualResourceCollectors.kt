/*
 * Adds per-kind lookup maps from resource name to resource on Res, covering drawables, strings,
 * string arrays, plurals and fonts. Each map is built lazily on first access and is then reused.
 * Every map here is empty, so any lookup by name returns null.
 */
package zaltabex.feature.mobile_deployment.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The value is built as a mutable map but exposed as a read-only Map.
 */
public val Res.allDrawableResources: Map<String, DrawableResource> by lazy { 
    mutableMapOf<String, DrawableResource>(
    )
  }

public val Res.allStringResources: Map<String, StringResource> by lazy { 
    mutableMapOf<String, StringResource>(
    )
  }

public val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy { 
    mutableMapOf<String, StringArrayResource>(
    )
  }

public val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy { 
    mutableMapOf<String, PluralStringResource>(
    )
  }

public val Res.allFontResources: Map<String, FontResource> by lazy { 
    mutableMapOf<String, FontResource>(
    )
  }
