/*
 * Res finds this module's resource files by putting its composeResources folder in front of a
 * relative path, then either reading the file's bytes in a suspend call or building its URI.
 */
package zaltabex.feature.datatype_editor.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
object Res {
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/zaltabex.feature.datatype_editor.generated.resources/" + path)

  fun getUri(path: String): String =
      getResourceUri("composeResources/zaltabex.feature.datatype_editor.generated.resources/" + path)

  /**
   * Empty holder objects, one per resource kind, with no members of their own.
   */
  object drawable

  object string

  object array

  object plurals

  object font
}
