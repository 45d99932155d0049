/*
 * Turns paths relative to this module's composeResources folder into file bytes or URIs through
 * the Compose resources library. Both methods put the same folder prefix before the path the
 * caller gives.
 */
package zaltabex.feature.top.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
object Res {
  /**
   * The path is relative to this module's folder: "font/a.ttf" reads
   * composeResources/zaltabex.feature.top.generated.resources/font/a.ttf.
   */
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/zaltabex.feature.top.generated.resources/$path")

  /**
   * Builds the same prefixed path as readBytes, so "font/a.ttf" points to the same file, but
   * returns its URI without reading the file.
   */
  @OptIn(InternalResourceApi::class)
  fun getUri(path: String): String =
      getResourceUri("composeResources/zaltabex.feature.top.generated.resources/$path")

  object drawable

  object string

  object array

  object plurals

  object font
}
