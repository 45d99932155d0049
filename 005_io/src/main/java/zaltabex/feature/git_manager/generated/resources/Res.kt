package zaltabex.feature.git_manager.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public actual object Res {
  /**
   * The path is appended after this module's resource folder, so it must be given relative to that
   * folder.
   */
  public actual suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/zaltabex.feature.git_manager.generated.resources/$path")

  public actual fun getUri(path: String): String = getResourceUri("composeResources/zaltabex.feature.git_manager.generated.resources/$path")

  public actual object drawable

  public actual object string

  public actual object array

  public actual object plurals

  public actual object font
}
