/*
 * Res locates this module's Compose resources. readBytes and getUri add the module's resource
 * folder in front of a relative path and pass the result to the library.
 */
package zaltabex.feature.asset_editor.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  /**
   * The path is relative to this module's resource folder, so "drawable/a.png" reads
   * "composeResources/zaltabex.feature.asset_editor.generated.resources/drawable/a.png".
   */
  @OptIn(InternalResourceApi::class)
  internal suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/zaltabex.feature.asset_editor.generated.resources/$path")

  /**
   * This uses the same prefix as readBytes, so both resolve a path to the same file. It returns a
   * location string instead of the bytes.
   */
  internal fun getUri(path: String): String =
      getResourceUri("composeResources/zaltabex.feature.asset_editor.generated.resources/$path")

  /**
   * These nested objects are empty namespaces for each resource kind.
   */
  internal object drawable

  internal object string

  internal object array

  internal object plurals

  internal object font
}
