/*
 * Finds this module's bundled Compose resources by prefixing a relative path with the module's
 * composeResources folder, then reads the bytes or resolves a URI.
 */
package zaltabex.feature.settings.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  /**
   * path is relative to this module's resource folder, e.g. "x.txt" reads
   * composeResources/zaltabex.feature.settings.generated.resources/x.txt.
   */
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/zaltabex.feature.settings.generated.resources/$path")

  /**
   * Uses the same prefix as readBytes, so a path that works for one works for the other.
   */
  public fun getUri(path: String): String = getResourceUri("composeResources/zaltabex.feature.settings.generated.resources/$path")

  /**
   * These nested objects declare no members here and only group resources by kind.
   */
  internal object drawable
  internal object string
  internal object array
  internal object plurals
  internal object font
}
