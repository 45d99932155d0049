/*
 * Locates this module's resource files: both functions prefix a relative path with one fixed
 * composeResources folder, then read the file's bytes or return its URI.
 */
package zaltabex.feature.appstate_editor.generated.resources

import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)
public object Res {
  /**
   * Suspends while reading; the path is appended exactly as given, without any checks.
   */
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/zaltabex.feature.appstate_editor.generated.resources/$path")

  public fun getUri(path: String): String =
      getResourceUri("composeResources/zaltabex.feature.appstate_editor.generated.resources/$path")

  public object drawable

  public object string

  public object array

  public object plurals

  public object font
}
