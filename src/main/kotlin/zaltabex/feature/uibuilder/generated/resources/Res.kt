/*
 * Res groups resource kinds as nested objects and resolves relative paths under one fixed
 * composeResources folder, either to the file's bytes or to its URI.
 */
package zaltabex.feature.uibuilder.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
object Res {
  object drawable

  object string

  object array

  object plurals

  object font

  /**
   * The path is appended unchanged, so it must be relative, e.g. "files/a.png".
   */
  public suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/zaltabex.feature.uibuilder.generated.resources/$path")

  public fun getUri(path: String): String =
    getResourceUri("composeResources/zaltabex.feature.uibuilder.generated.resources/$path")
}
